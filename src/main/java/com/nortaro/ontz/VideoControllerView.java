/*
 * A bar that only appears over its anchor after setAnchorView: that call inflates the layout and
 * binds the buttons, and show adds nothing while the anchor is null. Each button click goes
 * straight to the VideoControl, so setController must come before the first click. Every show call
 * restarts the hide countdown, and a touch on the bar restarts it too, so the bar stays up while
 * the user keeps using it.
 */
package com.nortaro.ontz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortaro.tvhd.R;

import java.lang.ref.WeakReference;

/**
 * Overlay at the bottom of the player: the channel's name and the buttons that open the preview,
 * TV guide, menu and search popups. show() attaches it to the anchor, and a delayed message removes
 * it again.
 */
public class VideoControllerView extends FrameLayout {

    private ViewGroup anchorView;
    private VideoControl controller;
    private boolean shown;
    /**
     * Holds the view only weakly, so a queued hide message does not keep a detached view alive.
     */
    private Handler handler = new MessageHandler(this);
    private Context context;
    private TextView tvNameView;
    /**
     * Kept so that a name set before setAnchorView is applied when bindViews runs.
     */
    private String tvName = "";

    public VideoControllerView(Context context)
    {
        super(context);
        this.context = context;
    }

    public interface VideoControl
    {
        void ShowPreview();
        void ShowTVGuide();
        void ShowMenu();
        void ShowSearch();
    }

    private void bindViews(View view)
    {
        tvNameView = view.findViewById(R.id.tvName);
        tvNameView.setText(tvName);
        view.findViewById(R.id.previewButton).setOnClickListener(v -> controller.ShowPreview());
        view.findViewById(R.id.tvGuideButton).setOnClickListener(v -> controller.ShowTVGuide());
        view.findViewById(R.id.menuButton).setOnClickListener(v -> controller.ShowMenu());
        view.findViewById(R.id.searchButton).setOnClickListener(v -> controller.ShowSearch());
    }

    public void SetTextForTVName(String name)
    {
        tvName = name;
        // There is no view before setAnchorView, so the stored name is shown later by bindViews.
        if (tvNameView != null)
            tvNameView.setText(name);
    }

    public void hide()
    {
        if (anchorView == null)
            return;
        try
        {
            anchorView.removeView(this);
            handler.removeMessages(1);
        }
        catch (IllegalArgumentException e)
        {
            Log.w("VideoController", "already removed");
        }
        // Reset even when the removal failed, so the next show adds the view again.
        shown = false;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Any touch on the bar keeps it up three more seconds, and returning true consumes the
        // event.
        show(3000);
        return true;
    }

    public void setAnchorView(ViewGroup anchorView)
    {
        this.anchorView = anchorView;
        // Clears an earlier inflation, so calling this twice still leaves a single bar.
        removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.video_controller, null);
        bindViews(view);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving the bar full width and its own
        // height.
        addView(view, new FrameLayout.LayoutParams(-1, -2));
    }

    public void setController(VideoControl controller)
    {
        this.controller = controller;
    }

    public void show()
    {
        show(3000);
    }

    public void show(int timeout)
    {
        // The shown flag keeps the view from being added a second time; a view that already has a
        // parent can't be added again.
        if (!shown && anchorView != null)
        {
            anchorView.addView(this, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
            shown = true;
        }
        // A timeout of 0 leaves the bar up until hide is called. Any other value replaces the
        // pending hide: show(3000) at 0 s and again at 2 s hides the bar at 5 s.
        if (timeout != 0)
        {
            handler.removeMessages(1);
            handler.sendMessageDelayed(handler.obtainMessage(1), timeout);
        }
    }

    static class MessageHandler extends Handler
    {
        private final WeakReference<VideoControllerView> mView;

        MessageHandler(VideoControllerView view)
        {
            mView = new WeakReference<>(view);
        }

        public void handleMessage(Message message)
        {
            VideoControllerView view = mView.get();
            // Does nothing once the view has been garbage-collected.
            if (view != null && message.what == 1)
                view.hide();
        }
    }
}
