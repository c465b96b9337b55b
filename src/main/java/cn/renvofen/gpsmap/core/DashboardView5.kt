/*
 * Draws a speedometer: a dark grey 270° track that starts at 135° (lower left), a green arc over
 * it for the share of 240 the speed reaches, and the speed as centred white text. setVelocity
 * stores the value and invalidates, so onDraw repaints with it.
 */
package cn.renvofen.gpsmap.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Speedometer: a dial whose arc grows with the speed, and the speed as a number.
 */
class DashboardView5 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val maxVelocity = 240
    private var velocity = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dial = RectF()

    fun setVelocity(velocity: Int) {
        this.velocity = velocity
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = width / 12f
        // The box is inset by one stroke so the thick arc stays inside the view; a width of 240
        // gives a stroke of 20 and a box from 20 to 220.
        dial.set(stroke, stroke, width - stroke, height - stroke)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = Color.DKGRAY
        canvas.drawArc(dial, 135f, 270f, false, paint)
        paint.color = Color.GREEN
        // Only the sweep is clamped to 0..240: 120 sweeps 270×120/240 = 135°, and 300 sweeps the
        // full 270°.
        canvas.drawArc(dial, 135f, 270f * velocity.coerceIn(0, maxVelocity) / maxVelocity, false, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = height / 4f
        // Lowering the baseline by a third of the text size roughly centres the digits; the number
        // is the unclamped speed.
        canvas.drawText(velocity.toString(), width / 2f, height / 2f + paint.textSize / 3, paint)
    }
}
