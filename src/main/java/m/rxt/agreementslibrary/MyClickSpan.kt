/*
 * A clickable span that forwards taps to the given listener and draws its text blue.
 */
package m.rxt.agreementslibrary

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class MyClickSpan(private val mClickListener: View.OnClickListener) :
    ClickableSpan() {
    private val mHighLightColor: Int = Color.BLUE
    private var mUnderLine = false

    override fun onClick(widget: View) {
        mClickListener.onClick(widget)
    }

    /**
     * This replaces ClickableSpan's default link colour and underline with blue, non-underlined
     * text.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = mHighLightColor
        ds.isUnderlineText = mUnderLine
    }
}
