/*
 * Lays out a FrameLayout at a fixed width-to-height ratio, 16:9 unless a subclass overrides it. An
 * exact width sets the height, or else an exact height sets the width. In both cases every child
 * is forced to fill the padded inner area exactly. When neither dimension is exact, plain
 * FrameLayout measuring runs and the ratio is ignored.
 */
package cn.renvofen.gpsmap.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.roundToInt

open class DimensionRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    protected open val dimensionRatio = 16f / 9

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        when {
            // Width is checked first, so when both specs are exact the given height is dropped in
            // favour of the ratio.
            widthMode == MeasureSpec.EXACTLY -> {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                // Example: width 1080 divided by 16/9 is 607.5, which rounds to a height of 608.
                val height = (width / dimensionRatio).roundToInt()

                val childWidth = width - paddingLeft - paddingRight
                val childHeight = height - paddingTop - paddingBottom

                setMeasuredDimension(width, height)
                for (i in 0 until childCount) getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                )
            }
            heightMode == MeasureSpec.EXACTLY -> {
                val height = MeasureSpec.getSize(heightMeasureSpec)
                // Example: height 900 times 16/9 is 1600, so the width becomes 1600.
                val width = (height * dimensionRatio).roundToInt()

                val childWidth = width - paddingLeft - paddingRight
                val childHeight = height - paddingTop - paddingBottom

                setMeasuredDimension(width, height)
                for (i in 0 until childCount) getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                )
            }
            else -> {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }
}
