/*
 * Builds a SpannableString in which every match of each of the two keywords becomes clickable,
 * calling its own listener, and is coloured blue.
 */
package m.rxt.agreementslibrary

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View

fun getTextHighLightWithClick(
    text: String,
    keyWord: String,
    listener: View.OnClickListener,
    keyWord1: String,
    listener1: View.OnClickListener
): SpannableString {
    val ss = SpannableString(text)
    // The keywords are compiled as regular expressions, so characters such as '.' or '(' act as
    // pattern syntax rather than literal text.
    val pattern = keyWord.toPattern()
    val pattern1 = keyWord1.toPattern()
    val matcher = pattern.matcher(ss)
    val matcher1 = pattern1.matcher(ss)
    // Every occurrence is marked, not just the first. For "Read A and B" with keyWord "A", the
    // spans cover index 5 to 6.
    while (matcher.find()) {
        val start = matcher.start()
        val end = matcher.end()
        val colorSpan = ForegroundColorSpan(Color.BLUE)
        ss.setSpan(MyClickSpan(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    while (matcher1.find()) {
        val start1 = matcher1.start()
        val end1 = matcher1.end()
        val colorSpan1 = ForegroundColorSpan(Color.BLUE)
        ss.setSpan(MyClickSpan(listener1), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(colorSpan1, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return ss
}
