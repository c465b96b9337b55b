/*
 * Holds a locale-based helper-page name lookup and a storage permission check.
 */
package m.rxt.agreementslibrary

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.Locale

object PrivacyUtils {

    /**
     * 获取帮助文档名称
     */
    private fun getHelperName(): String {
        val locale = Locale.getDefault()
        val la = locale.language + locale.country
        return if (la == "zhCN") "helper.html"
            else if (la.startsWith("zh")) "helper_tc/helper_tc.html"
            else "helper_en/helper_en.html"
    }

    /**
     * 检查本地存储读写权限,
     */
    fun checkStorage(context: Activity): Boolean {
        val perm_w = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return if (perm_w != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 6
            )
            false
        } else true
    }

}
