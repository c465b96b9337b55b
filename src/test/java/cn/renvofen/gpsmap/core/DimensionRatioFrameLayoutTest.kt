/*
 * Checks with Robolectric how DimensionRatioFrameLayout sizes itself and one child from the
 * measure specs. measure builds a fresh layout with a plain View child, pads it if asked, measures
 * it and returns the layout's width and height, then the child's.
 */
package cn.renvofen.gpsmap.core

import android.view.View
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DimensionRatioFrameLayoutTest {
    private fun measure(widthSpec: Int, heightSpec: Int, padded: Boolean = false): List<Int> {
        val layout = DimensionRatioFrameLayout(RuntimeEnvironment.getApplication())
        if (padded) layout.setPadding(20, 10, 20, 10)
        val child = View(layout.context)
        layout.addView(child)
        layout.measure(widthSpec, heightSpec)
        return listOf(layout.measuredWidth, layout.measuredHeight, child.measuredWidth, child.measuredHeight)
    }

    @Test
    fun `an exact side gives the other at 16 to 9, and the child fills it`() {
        val exactly = { size: Int -> MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) }
        val atMost = { size: Int -> MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST) }
        // An exact width of 1920 gives a height of 1920×9/16 = 1080; an exact height of 720 gives
        // a width of 720×16/9 = 1280.
        assertEquals(listOf(1920, 1080, 1920, 1080), measure(exactly(1920), atMost(5000)))
        assertEquals(listOf(1280, 720, 1280, 720), measure(atMost(5000), exactly(720)))
        // With no exact side, both AT_MOST 500, the test expects 500×500 and no 16:9 ratio.
        assertEquals(listOf(500, 500, 500, 500), measure(atMost(500), atMost(500)))
        // With padding 20 left and right, 10 top and bottom, the child fills the box inside it.
        assertEquals(listOf(1600, 900, 1560, 880), measure(exactly(1600), atMost(5000), padded = true))
        // A height of 450 gives a width of 800; the child is 800−40 wide and 450−20 high.
        assertEquals(listOf(800, 450, 760, 430), measure(atMost(5000), exactly(450), padded = true))
    }
}
