/*
 * Inflates the ad overlay layout with skip, close, link and play controls and reports their clicks
 * to a settable VastViewOverlayListener. The player drives it through the VastViewOverlay setters,
 * which show or hide controls, fill in texts and update the countdown. Each control grows and
 * gains elevation while focused, which suits remote-control navigation. Enabling a control also
 * moves focus to it, so the most recently enabled control holds focus.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener

open class AdSDKVastViewOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), VastViewOverlay {

    /**
     * Stays null until setActionListener is called; clicks made before then are ignored.
     */
    private var listener: VastViewOverlayListener? = null

    override val view: View
        get() = this

    init {
        LayoutInflater.from(context).inflate(R.layout.vast_overlay_v, this, true)

        findViewById<TextView>(R.id.skipAdV).setOnClickListener {
            listener?.onSkip()
        }

        findViewById<ImageView>(R.id.closeAdV).setOnClickListener {
            listener?.onClose()
        }

        findViewById<TextView>(R.id.openAdV).setOnClickListener {
            listener?.onGoto(VastViewGoToContext.Label)
        }

        findViewById<ImageView>(R.id.playButtonV).setOnClickListener {
            listener?.onPlay()
        }

        // Focus animations are attached after inflation because the controls only exist once the
        // layout has been inflated into this view.
        findViewById<TextView>(R.id.skipAdV).setOnFocusAnimation()
        findViewById<ImageView>(R.id.closeAdV).setOnFocusAnimation()
        findViewById<TextView>(R.id.openAdV).setOnFocusAnimation()
        findViewById<ImageView>(R.id.playButtonV).setOnFocusAnimation()
    }

    /**
     * The view that receives focus scales in and is raised to elevation 12. When it loses focus it
     * scales out and drops back to elevation 0.
     */
    private fun View.setOnFocusAnimation() {
        val current = this
        this.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val scaleIn = AnimationUtils.loadAnimation(v.context, R.anim.scale_in)
                current.startAnimation(scaleIn)
                current.elevation = 12f
                scaleIn.fillAfter = true
            } else {
                val scaleOut = AnimationUtils.loadAnimation(v.context, R.anim.scale_out)
                current.startAnimation(scaleOut)
                current.elevation = 0f
                scaleOut.fillAfter = true
            }
        }
    }

    override fun adLinkText(text: String?) {
        findViewById<TextView>(R.id.openAdV).text = text
    }

    override fun adTitleText(text: String?) {

        findViewById<TextView>(R.id.adTitleV).text = text
    }

    /**
     * Gives focus to the close button if it is visible, otherwise to the skip button if visible,
     * otherwise to the overlay itself.
     */
    fun calculateFocus() {
        if (findViewById<ImageView>(R.id.closeAdV).visibility == View.VISIBLE) {
            findViewById<ImageView>(R.id.closeAdV).requestFocus()

        } else
            if (findViewById<TextView>(R.id.skipAdV).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.skipAdV).requestFocus()
            } else {
                this.requestFocus()
            }
    }

    override fun canClose(enabled: Boolean) {
        findViewById<ImageView>(R.id.closeAdV).setVisibleOrGone(enabled)
        if (enabled) findViewById<ImageView>(R.id.closeAdV).requestFocus()
    }

    override fun canGoto(enabled: Boolean) {
        findViewById<TextView>(R.id.openAdV).setVisibleOrGone(enabled)
        if (enabled) {
            // When the ad can be opened, a tap anywhere on the touch area opens it in the
            // Fullscreen context, as opposed to the Label context of the link text.
            findViewById<View>(R.id.touchArea)?.setOnClickListener {
                listener?.onGoto(VastViewGoToContext.Fullscreen)
            }
            findViewById<TextView>(R.id.openAdV).requestFocus()
        } else {
            // Clearing the listener alone does not remove clickability, so it is also switched off
            // explicitly.
            findViewById<View>(R.id.touchArea)?.apply { setOnClickListener(null); isClickable = false }
        }
    }

    override fun canSkip(enabled: Boolean) {
        findViewById<TextView>(R.id.skipAdV).setVisibleOrGone(enabled)
        if (enabled) findViewById<TextView>(R.id.skipAdV).requestFocus()

    }

    override fun isInteractive(enabled: Boolean) {
        // This changes only the overlay's own clickability. Its child controls keep their
        // listeners.
        this.isClickable = enabled
    }

    override fun isLoading(enabled: Boolean) {
        findViewById<ProgressBar>(R.id.progressBarV).setVisibleOrGone(enabled)

    }

    /**
     * While playing, the play button is hidden and focus moves back to close or skip. When paused,
     * the play button is shown and focused.
     */
    override fun isPlaying(enabled: Boolean) {
        if (enabled) {
            calculateFocus()
            findViewById<ImageView>(R.id.playButtonV).clearAnimation()
            findViewById<ImageView>(R.id.playButtonV).setVisibleOrGone(false)
        } else {
            findViewById<ImageView>(R.id.playButtonV).setVisibleOrGone(true)
            findViewById<ImageView>(R.id.playButtonV).requestFocus()
        }
    }

    override fun setActionListener(listener: VastViewOverlayListener?) {
        this.listener = listener
    }

    override fun updateCounter(position: Double, duration: Double) {
        // The fraction is truncated. For example, duration 30.0 and position 12.7 leave 17.3,
        // which is shown as 17 seconds, with 17 also choosing the plural form.
        val count = (duration - position).toInt()
        findViewById<TextView>(R.id.countdownTextV)?.text = resources.getQuantityString(
            R.plurals.seconds, count, count
        )
    }
}
