/*
 * Shows the bundled PDF document with a back button that finishes the activity. The contentType
 * extra only chooses the title: PRIVACY_POLICY (1) sets the privacy-policy title. A missing extra
 * defaults to USER_AGREEMENT (2) and keeps the title from the layout.
 */
package m.rxt.agreementslibrary

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.github.barteksc.pdfviewer.PDFView

class AgreementPermissionActivity : AppCompatActivity() {

    companion object {
        const val CONTENT_TYPE_KEY = "contentType"
        const val USER_AGREEMENT = 2
        const val PRIVACY_POLICY = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.BLACK
        setContentView(R.layout.activity_agreement_permission)
        // For example, an extra of 1 replaces the title, while 2, any other value or no extra
        // leaves it unchanged.
        if (intent.getIntExtra(CONTENT_TYPE_KEY, USER_AGREEMENT) == PRIVACY_POLICY) {
            findViewById<TextView>(R.id.titleView).text = getString(R.string.text_title_privacy_policy)
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // The same asset path from resources is loaded whichever type was requested. It opens at
        // page 0 with vertical scrolling and no password.
        findViewById<PDFView>(R.id.pdfView)
            .fromAsset(getString(R.string.pdf_path))
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .defaultPage(0)
            .enableAnnotationRendering(false)
            .password(null)
            .scrollHandle(null)
            .enableAntialiasing(true)
            .spacing(0)
            .load()
    }
}
