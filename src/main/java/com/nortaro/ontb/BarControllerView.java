/*
 * Shows a volume and picture-in-picture banner over a host layout and removes it after a timeout.
 * setAnchorView must be called first. It records the host ViewGroup and inflates bar_controller
 * into this FrameLayout, wiring the PiP button to the BarControl callback and the seek bar to the
 * music stream volume. show adds the view to the host once, can re-read the volume, and
 * reschedules message 1 on the WeakHandler; when that message arrives, hide detaches the view.
 * Touches, trackball events and seek bar changes all call show again, so each interaction pushes
 * the hide back by three seconds.
 */
package com.nortaro.ontb;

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

import java.lang.ref.WeakReference;

// класс - для информационного баннера управления плеером

public class BarControllerView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    public static final String APP_PREFERENCES_VOLUME = "volume";
    ImageButton pipButton;
    private BarControl controller;
    private ViewGroup anchorView;
    private View controllerView;
    private AudioManager audioManager;
    private SeekBar volumeSeekBar;
    private Context context;
    private SharedPreferences preferences;
    /**
     * True while this view is a child of anchorView; show adds the view only when it is false, and
     * hide clears it even when removal throws.
     */
    private boolean attached;

    public BarControllerView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor sets audioManager, which bindViews, onProgressChanged and
     * updateCurrentSoundValue dereference, so a view built with the one-argument constructor must
     * not reach those methods.
     */
    public BarControllerView(Context context, AudioManager audioManager) {
        super(context);
        this.context = context;
        this.audioManager = audioManager;
        this.preferences = preferences;
    }

    // Создание элементов управления
    private void bindViews(View rootView) {
        pipButton = rootView.findViewById(R.id.pipButton);
        pipButton.setImageResource(R.drawable.pip);
        pipButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Scales the pressed button from half size to full size around its centre over 250
                // ms; the animation plays even when no controller is set.
                Animation anim = new ScaleAnimation(0.50f, 1.00f, 0.50f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(250);
                v.startAnimation(anim);
                if (controller == null) return;
                controller.EnterPiP();
            }

        });

        int currentVolumeValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar = rootView.findViewById(R.id.seekBar);
        // The listener is registered before setProgress, so if the current volume differs from the
        // old progress, onProgressChanged fires, writes the same volume back and calls show, which
        // can attach the banner during setAnchorView.
        volumeSeekBar.setOnSeekBarChangeListener(this);
        // Setting the maximum to the stream's maximum index first makes progress equal the volume
        // index and keeps the next setProgress from being clamped to the old range.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(currentVolumeValue);
    }

    // переопределение метода события нажатия кнопки
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every key event without passing it to child views or the superclass.
        return true;
    }

    // Убрать баннер
    public void hide() {
        if (anchorView == null)
            return;
        try {
            anchorView.removeView(this);
            handler.removeMessages(1);
        } catch (IllegalArgumentException ex) {
            Log.w("BarControllerView", "already removed");
        }
        attached = false;
    }

    // создание разметки
    protected View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService("layout_inflater");
        // Inflating with a null parent drops the layout root's own params; setAnchorView supplies
        // MATCH_PARENT params when adding it.
        controllerView = inflate.inflate(R.layout.bar_controller, null);
        bindViews(controllerView);
        return controllerView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (controllerView != null)
            bindViews(controllerView);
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

    public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {

        try {
            // Progress is used directly as the stream index, which fits because bindViews set the
            // maximum to the stream maximum; flag 0 shows no system volume UI, and any failure
            // only produces a toast.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        } catch (Exception ex) {
            Toast.makeText(context, "Ошибка уровня громкости (нет доступа)", Toast.LENGTH_SHORT).show();
        }

        // Passing false restarts the timer without updateCurrentSoundValue, so the bar is not set
        // again from inside its own change callback.
        show(3000, false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // переопределение события нажатия касанием
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show(3000, true);
        return true;
    }

    // переопределение события нажатия трэкболом
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(3000, true);
        // Restarts the timer but returns false, so the trackball event is not marked as handled.
        return false;
    }

    public void setAnchorView(ViewGroup view) {
        anchorView = view;
        LayoutParams frameParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        // Clearing children first makes a repeated setAnchorView replace the inner layout instead
        // of stacking a second copy.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    // назначение контроллера плеера для управления
    public void setController(BarControl controller) {
        this.controller = controller;
    }

    public void show() {
        show(3000, true);
    }

    // показать баннер
    public void show(int timeout, boolean singleAction) {
        if (!attached && anchorView != null) {
            LayoutParams tlp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT,
                    Gravity.TOP | Gravity.RIGHT
            );
            this.anchorView.addView(this, tlp);
            attached = true;
        }

        if (singleAction)
            updateCurrentSoundValue();

        Message msg = handler.obtainMessage(1);
        // With timeout 0 nothing is removed or scheduled, so a hide scheduled earlier still fires:
        // show(3000, true) then show(0, true) one second later still hides two seconds after that.
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    public void updateCurrentSoundValue() {
        int currentVolumeValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.volumeSeekBar.setProgress(currentVolumeValue);
    }

    /**
     * Field initialisers run before the constructor bodies, so the handler exists before any show
     * or hide; it uses the looper of the thread that constructs the view.
     */
    private Handler handler = new WeakHandler(this);

    public interface BarControl {
        void EnterPiP();
        void ChangeVolume();
    }

    /**
     * Holds the view weakly, so a queued hide message does not keep a dropped view alive; only
     * message 1 has any effect.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<BarControllerView> viewRef;

        WeakHandler(BarControllerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            BarControllerView view = viewRef.get();
            if (view == null) return;

            switch (msg.what) {
                case 1:
                    view.hide();
                    break;
                default:
                    break;
            }
        }
    }
}
