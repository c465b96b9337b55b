/*
 * Shows a non-cancelable agreement dialog. Its message has two clickable phrases: the
 * user-agreement phrase calls listener1 and the permission phrase calls listener2. callBack
 * receives true for the agree button and false for cancel. Because the dialog can't be cancelled,
 * those two buttons are its only ways out.
 */
package m.rxt.agreementslibrary

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

object AgreementEx {
    fun showAgreementDialog(
        context: Context, callBack: (Boolean) -> Unit, listener1: View.OnClickListener,
        listener2: View.OnClickListener
    ) {
        val msgStrPrivacyPolicy = context.getString(R.string.text_message_user_privacy_policy)
        val msgUserAgreements = context.getString(R.string.text_user_agreements)
        val msgUserPermission = context.getString(R.string.text_user_permission)
        // Both phrases are searched for inside the privacy message text. A phrase that does not
        // occur in that text gets no link.
        val spannableMessage =
            getTextHighLightWithClick(
                msgStrPrivacyPolicy,
                msgUserAgreements,
                listener1,
                msgUserPermission,
                listener2
            )

        val view =
            LayoutInflater.from(context).inflate(R.layout.frg_dialog_agreemwnta_permission, null, false)
        val tv = view.findViewById<TextView>(R.id.tvMessage)
        //点击链接时不显示背景高亮
        tv.highlightColor = context.resources.getColor(android.R.color.transparent)
        // Without LinkMovementMethod, the ClickableSpans would be drawn but taps would never reach
        // their onClick.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.text = spannableMessage
        AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(false)
            .setPositiveButton(
                R.string.text_agree_continue
            ) { _, _ -> callBack(true) }
            .setNegativeButton(
                android.R.string.cancel
            ) { _, _ -> callBack(false) }.show()
    }
}
