/*
 * Shows a volume and picture-in-picture bar inside a host ViewGroup, then hides it again after a
 * delay. setAnchorView must be called first: it records the host and inflates the bar, whose seek
 * bar is tied to the music stream of the AudioManager given to the two-argument constructor. show
 * attaches this view, optionally re-reads the volume, and posts message 1 to MessageHandler, which
 * calls hide after the timeout. Touches and volume changes call show again, so the countdown
 * restarts on every interaction.
 */
package com.nortaro.ontz;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nortaro.tvhd.R;

import java.lang.ref.WeakReference;

public class BarControllerView extends FrameLayout implements SeekBar.OnSeekBarChangeListener
{
    public final static String APP_PREFERENCES_VOLUME = "volume";
    private Context context;

    BarControl controller;
    private AudioManager audioManager;
    private SharedPreferences preferences;
    private ViewGroup anchorView;
    private View controllerView;
    ImageButton pipButton;
    private SeekBar volumeBar;
    /**
     * Tracks whether this view is currently added to anchorView, so show adds it only once and
     * hide resets it.
     */
    private boolean attached;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this view; message 1 means hide.
     */
    private Handler handler = new MessageHandler(this);
    public BarControllerView(Context context)
    {
        super(context);
        this.context = context;
    }
    public BarControllerView(Context context, AudioManager _audioManager)
    {
        super(context);
        this.context = context;
        this.audioManager = _audioManager;
        this.preferences = preferences;
    }

    /**
     * Callback the host supplies through setController; the pip button calls EnterPiP.
     */
    public interface BarControl
    {
        public void EnterPiP();
        public void ChangeVolume();
    }

    private void setupViews(View v)
    {
        pipButton = v.findViewById(R.id.pipButton);
        pipButton.setImageResource(R.drawable.pip);
        pipButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Plays a 250 ms pop from half to full size around the button centre before
                // forwarding the tap; the animation runs even when no controller is set.
                Animation myAnim = new ScaleAnimation(
                        0.5f, 1.0f,
                        0.5f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                myAnim.setDuration(250);
                v.startAnimation(myAnim);
                if (controller == null) return;
                controller.EnterPiP();
            }
        });

        // Reads the range from audioManager, so the two-argument constructor must have been used.
        // The maximum is set before the progress so the level sits on the stream's own scale, e.g.
        // volume 7 of 15 fills about half the bar.
        int current_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeBar = v.findViewById(R.id.seekBar);

        volumeBar.setOnSeekBarChangeListener(this);
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(current_volume);
    }

    /**
     * Reports every key event as handled without passing it on to the children.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return true;
    }
    public void hide()
    {
        if (anchorView == null)
            return;
        // The IllegalArgumentException branch only logs, and attached is cleared either way so the
        // next show adds the view again; removing message 1 cancels a pending timed hide.
        try {
            anchorView.removeView(this);
            handler.removeMessages(1);
        } catch (IllegalArgumentException ex) {
            Log.w("BarControllerView", "already removed");
        }
        attached = false;
    }
    protected View makeControllerView()
    {
        // Inflated without a parent, so the layout params come from the addView in setAnchorView.
        controllerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bar_controller, null);
        setupViews(controllerView);
        return controllerView;
    }
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (controllerView != null)
            setupViews(controllerView);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(BarControllerView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(BarControllerView.class.getName());
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        try {
            // Runs for user drags and programmatic setProgress alike; any exception from
            // setStreamVolume ends in a short toast instead of propagating.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }catch (Exception ex)
        {
            Toast.makeText(context, "Ошибка уровня громкости (нет доступа)", Toast.LENGTH_SHORT).show();
        }
        // Passes false so show does not read the volume back and set the bar again from inside the
        // bar's own callback.
        show(3000, false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Any touch restarts the three-second hide timer, refreshes the bar from the system volume
        // and is consumed.
        show(3000, true);
        return true;
    }
    public boolean onTrackballEvent(MotionEvent event)
    {
        show(3000, true);
        return false;
    }

    public void setAnchorView(ViewGroup view)
    {
        anchorView = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Clears any earlier bar so repeated calls leave a single child that fills this frame.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }
    public void setController(BarControl controller) {
        this.controller = controller;
    }

    public void show()
    {
        show(3000, true);
    }
    public void show(int timeout, boolean updateSound)
    {
        if (!attached && anchorView != null)
        {
            // Attached as a full-height strip, sized to its content, at the host's top-right
            // corner.
            FrameLayout.LayoutParams tl = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT|Gravity.TOP
            );
            anchorView.addView(this, tl);
            attached = true;
        }
        if(updateSound)
            updateCurrentSoundValue();

        Message msg = handler.obtainMessage(1);
        // A timeout of 0 schedules no hide and leaves any earlier pending hide in place; otherwise
        // the previous one is dropped so only the newest deadline counts.
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    public void updateCurrentSoundValue()
    {
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }


    static class MessageHandler extends Handler
    {
        /**
         * Held weakly so a queued delayed hide does not keep a discarded view alive; the message
         * is ignored once the view is collected.
         */
        private final WeakReference viewRef;
        MessageHandler(BarControllerView mediaController) {
            viewRef = new WeakReference(mediaController);
        }
        @Override
        public void handleMessage(Message msg) {
            BarControllerView view = (BarControllerView)viewRef.get();
            if (view == null) return;

            switch(msg.what) {
                case 1:
                    view.hide();
                    break;
            }
        }
    }
}
