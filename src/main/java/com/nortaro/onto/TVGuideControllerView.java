/*
 * Overlay pinned to the top of an anchor layout that shows the program airing now on the
 * controller's current channel and the one after it, then hides itself after a timeout.
 * setAnchorView inflates the content and must come first, and setController supplies the channel;
 * until both are set, the text refresh does nothing. show attaches the overlay once, refreshes the
 * text and queues message 1 on the handler, which later calls hide to detach it. Touch and
 * trackball input show it again and restart the timer.
 */
package com.nortaro.onto;

import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TVGuideControllerView extends FrameLayout {

    private final DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
    private TVGuideControl controller;
    private Context context;
    private Handler handler = new MessageHandler(this);
    private View controllerView;
    private ViewGroup anchorView;
    private boolean isShowing;
    private TextView programNameView;
    private TextView nextProgramNameView;
    private Date currentTime;

    /**
     * Holds the view only weakly, so a pending delayed hide does not keep a detached overlay
     * reachable. Once the reference is cleared, the message does nothing.
     */
    static private class MessageHandler extends Handler {
        private final WeakReference<TVGuideControllerView> viewRef;

        MessageHandler(TVGuideControllerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            TVGuideControllerView view = viewRef.get();
            if (view == null) {
                return;
            }

            // Message 1 is the only code handled: it is the delayed auto-hide that show queues.
            switch (msg.what) {
                case 1:
                    view.hide();
                    break;
            }
        }
    }

    public TVGuideControllerView(Context context, long time) {
        super(context);

        this.context = context;
    }

    private void bindViews(View v) {
        this.programNameView = (TextView) v.findViewById(R.id.tvguideprogramname);
        this.nextProgramNameView = (TextView) v.findViewById(R.id.tvguidenextprogramname);
    }

    public void SetTextForCurrentTVGuideProgramName() {
        updateTVGuideProgramForCurrentTime();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is reported as handled, so none reach the child views or the default key
        // handling.
        return true;
    }

    public void hide() {
        if (anchorView == null) {
            return;
        }

        // If the view has already been removed, the exception is only logged. isShowing is reset
        // either way.
        try {
            anchorView.removeView(this);
            handler.removeMessages(1);
        } catch (IllegalArgumentException ex) {
            Log.w("TVGuideController", "already removed");
        }
        isShowing = false;
    }

    protected View makeControllerView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        controllerView = inflater.inflate(R.layout.tvguide_controller, null);

        bindViews(controllerView);
        return controllerView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (controllerView != null) {
            bindViews(controllerView);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(TVGuideControllerView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TVGuideControllerView.class.getName());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch keeps the overlay up for another three seconds and consumes the event.
        show(3000);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(3000);
        // Unlike touch, the trackball event is not consumed after the overlay is shown.
        return false;
    }

    public void setAnchorView(ViewGroup view) {
        anchorView = view;

        LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Earlier content is cleared so repeated calls leave exactly one inflated layout. The
        // overlay itself is not added to the anchor until show runs.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    public void setController(TVGuideControl player) {
        controller = player;
    }

    public void show() {
        show(3000);
    }

    public void show(int timeout) {

        // isShowing stops the view from being added to the anchor twice.
        if (!isShowing && anchorView != null) {
            LayoutParams tlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
            anchorView.addView(this, tlp);
            isShowing = true;
        }
        updateTVGuideProgramForCurrentTime();
        Message msg = handler.obtainMessage(1);
        // With a timeout of 0 nothing new is queued, and any hide already pending stays in place
        // and still fires. Otherwise the old hide is dropped and a fresh one is queued, so each
        // call restarts the countdown.
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    public void updateTVGuideProgramForCurrentTime() {
        //get tvguide program
        if (controllerView == null || controller == null) {
            return;
        }
        // Both labels are cleared first, so an empty schedule or no program airing leaves them
        // blank rather than showing stale text.
        programNameView.setText("");
        nextProgramNameView.setText("");

        Channel currentChannel = controller.getCurrentChannel();

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        currentTime = cal.getTime();

        if (currentChannel.getPrograms().size() == 0 || currentTime == null) {
            return;
        }

        for (TVGuideProgram program : currentChannel.getPrograms()) {
            // A program matches only when now lies strictly inside it. If several match, the later
            // ones overwrite the text.
            if (currentTime.after(program.StartDate) && currentTime.before(program.EndDate)) {
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(program.StartDate);
                Date datePublication = cal2.getTime();
                String currentTvGuideProgram = context.getString(R.string.program_pattern, timeFormat.format(datePublication), program.getName());
                programNameView.setText(currentTvGuideProgram);

                // The next program is the list entry after the first element equal to this one.
                // Example: with three programs and the current one at index 2, the next index is
                // 3, which is not less than the size, so the second label stays empty.
                int indexOfCurrentProgram = currentChannel.getPrograms().indexOf(program) + 1;
                if (currentChannel.getPrograms().size() > indexOfCurrentProgram) {
                    TVGuideProgram nextProgram = currentChannel.getPrograms().get(currentChannel.getPrograms().indexOf(program) + 1);

                    Calendar cal3 = Calendar.getInstance();
                    cal3.setTime(nextProgram.StartDate);
                    Date datePublication2 = cal3.getTime();

                    String nextTvGuideProgram = context.getString(R.string.program_pattern, timeFormat.format(datePublication2), nextProgram.getName());
                    nextProgramNameView.setText(nextTvGuideProgram);
                }
            }
        }
    }

    /**
     * Supplies the channel whose schedule the overlay reads on each refresh.
     */
    public interface TVGuideControl {
        Channel getCurrentChannel();
    }
}
