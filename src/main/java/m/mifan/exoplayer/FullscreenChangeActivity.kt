/*
 * A base activity that toggles fullscreen by requesting sensor landscape or sensor portrait
 * orientation. The toggle comes from the exo_fullscreen view or from the back key. Leaving
 * fullscreen happens through the onExitFullscreenAction hook. When the resulting configuration
 * change reaches onConfigurationChanged, onFullscreenChange applies immersive system UI flags or
 * restores the saved ones. That callback only arrives when the activity handles orientation
 * changes itself instead of being recreated.
 */
package m.mifan.exoplayer

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

open class FullscreenChangeActivity: AppCompatActivity() {

    protected var viewFullscreenButton: ImageView? = null
    private var originalSystemUIVisibility = -1
    /**
     * The getter ignores the backing field and derives the state from requestedOrientation, so
     * only the requested orientation decides whether the activity counts as fullscreen.
     */
    protected var isFullscreen = false
        get() = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        set(value) {
            field = value
            requestedOrientation = if (value) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Only this layout-ID overload wires the button. The view is looked up after inflation and
        // stays null if the layout lacks exo_fullscreen.
        viewFullscreenButton = findViewById(R.id.exo_fullscreen)
        viewFullscreenButton?.setOnClickListener {
            isFullscreen = !isFullscreen
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onFullscreenChange(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    protected open fun onFullscreenChange(full: Boolean) {
        // -1 marks "not captured yet". The visibility is saved once, before any immersive flags
        // are applied, so that leaving fullscreen restores the original value.
        if (originalSystemUIVisibility == -1) {
            originalSystemUIVisibility = window.decorView.systemUiVisibility
        }
        window.decorView.systemUiVisibility = if (full) {
            (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            originalSystemUIVisibility
        }
    }

    /**
     * This is an overridable hook. The default just asks for portrait orientation.
     */
    protected open fun onExitFullscreenAction() {
        isFullscreen = false
    }

    override fun onBackPressed() {
        // In fullscreen, back returns to portrait instead of finishing the activity.
        if (isFullscreen) {
            onExitFullscreenAction()
        } else {
            super.onBackPressed()
        }
    }

}
