/*
 * Shows an overlay strip at the top of an anchor view with the current and next program of the
 * channel that a TVGuideControl supplies. setAnchorView must be called first to build the strip's
 * layout and record where it attaches. show then adds the strip to the anchor, refreshes the
 * program text and posts a delayed message, which the weak-referenced handler turns into a call to
 * hide. Touch and trackball events call show again, restarting the three-second timer. hide
 * detaches the strip and cancels any pending hide message.
 */
package com.nortaro.tvhd;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TVGuideControllerView extends FrameLayout {
    public TVGuideControl controller;
    public Context mContext;
    /**
     * Message code 1 means hide; the handler runs on the looper of the thread that built this
     * view.
     */
    public Handler mHandler = new MessageHandler(this);
    public long offset;
    public View mRoot;
    public boolean mShowing;

    public TextView currentTVGuideProgramName;
    public TextView nextTVGuideProgramName;

    /**
     * The current time at the last refresh, taken from the system clock.
     */
    public Date currentMoscowDate;

    public final DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    public ViewGroup mAnchor;

    public TVGuideControllerView(Context context, long offset) {
        super(context);
        mContext = context;
        this.offset = offset;
    }

    /**
     * Returns true without calling super, so every key event is reported as handled and none
     * reaches the child views.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return true;
    }

    public void hide() {
        if (mAnchor == null) {
            return;
        }
        // If removeView throws IllegalArgumentException, the failure is logged and mShowing is
        // still cleared, so the view counts as hidden afterwards.
        try {
            mAnchor.removeView(this);
            // The timed hide posted by show uses message 1 and is removed here.
            mHandler.removeMessages(1);
        } catch (IllegalArgumentException e) {
            Log.w("TVGuideController", "already removed");
        }
        mShowing = false;
    }

    public final void initControllerView(View v) {
        this.currentTVGuideProgramName = (TextView) v.findViewById(R.id.mediacontroller_currentprogram);
        this.nextTVGuideProgramName = (TextView) v.findViewById(R.id.mediacontroller_nextprogram);
    }

    public View makeControllerView() {
        // Inflates with a null root, so the layout parameters come from the addView call in
        // setAnchorView.
        mRoot = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.icon_bar_horizontal, null);
        initControllerView(mRoot);
        return mRoot;
    }

    /**
     * Binds the two text views again when mRoot already exists.
     */
    public void onFinishInflate() {
        super.onFinishInflate();
        if (mRoot != null) {
            initControllerView(mRoot);
        }
    }

    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(TVGuideControllerView.class.getName());
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TVGuideControllerView.class.getName());
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Each touch restarts the three-second auto-hide and consumes the event.
        show(3000);
        return true;
    }

    public boolean onTrackballEvent(MotionEvent ev) {
        show(3000);
        // A trackball event also restarts the timer but returns false, leaving the event
        // unconsumed.
        return false;
    }

    public void setAnchorView(ViewGroup view) {
        mAnchor = view;

        // Width and height of -1 make the strip fill this view; removeAllViews runs first so that
        // repeated calls do not stack layouts.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-1, -1);
        removeAllViews();
        addView(makeControllerView(), frameParams);
    }

    public void setController(TVGuideControl controller) {
        this.controller = controller;
    }

    public void updateTVGuideProgramForCurrentTime() {
        // Does nothing until both setAnchorView, which sets mRoot, and setController have been
        // called.
        if (mRoot == null || this.controller == null) {
            //invalid components
            return;
        }


        // Both texts are cleared first, so they stay blank when the channel has no programs or
        // none covers the current time.
        currentTVGuideProgramName.setText("");
        nextTVGuideProgramName.setText("");
        Channel channel = controller.getCurrentChannel();


        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        currentMoscowDate = cal.getTime();


        if (channel.getPrograms().size() == 0) {
            return;
        }
        if (currentMoscowDate != null) {
            for (TVGuideProgram program : (ArrayList<TVGuideProgram>) channel.getPrograms()) {
                // Strict comparisons skip a program that starts or ends exactly now. The next
                // program is the list element after the match: with A from 19:00 to 20:00 and B
                // from 20:00 to 21:00, at 19:30 the strip shows A as current and B as next.
                // Because the loop keeps going, the last covering program in the list wins.
                if (currentMoscowDate.after(program.StartDate) && currentMoscowDate.before(program.EndDate)) {
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTime(program.StartDate);
                    Date cur = cal1.getTime();

                    // Both texts use the same two-argument string resource, taking the formatted
                    // start time and then the name.
                    String tvGuideProgramName = this.mContext.getString(R.string.tvguide_program_string, new Object[]{this.dateFormat.format(cur), program.getName()});
                    this.currentTVGuideProgramName.setText(tvGuideProgramName);
                    if (channel.getPrograms().size() > channel.getPrograms().indexOf(program) + 1) {
                        TVGuideProgram nextProgram = (TVGuideProgram) channel.getPrograms().get(channel.getPrograms().indexOf(program) + 1);
                        Calendar nextCal = Calendar.getInstance();
                        nextCal.setTime(nextProgram.StartDate);
                        Date curDate = nextCal.getTime();
                        String tvGuideNextProgramName = this.mContext.getString(R.string.tvguide_program_string, new Object[]{this.dateFormat.format(curDate), nextProgram.getName()});
                        this.nextTVGuideProgramName.setText(tvGuideNextProgramName);
                    }
                }
            }
        }
    }

    public void show() {
        show(3000);
    }

    public void show(int timeout) {
        if (!mShowing && this.mAnchor != null) {
            // The strip is added only once per showing, at full width, wrap-content height and the
            // top of the anchor.
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-1, -2, Gravity.TOP);

            this.mAnchor.addView(this, frameParams);
            mShowing = true;
        }
        updateTVGuideProgramForCurrentTime();
        // The message is obtained before the queue is cleared; removeMessages drops only queued
        // messages, so this one is still sent. A timeout of 0 leaves the strip up until hide is
        // called.
        Message msg = mHandler.obtainMessage(1);
        mHandler.removeMessages(1);
        if (timeout != 0) {
            mHandler.sendMessageDelayed(msg, (long) timeout);
        }
    }

    public interface TVGuideControl {
        Channel getCurrentChannel();

    }

    public static class MessageHandler extends Handler {
        /**
         * Held weakly so that a queued hide message does not keep the view alive; if the view has
         * been collected, the message is ignored.
         */
        public final WeakReference mView;

        public MessageHandler(TVGuideControllerView view) {
            mView = new WeakReference(view);
        }

        public void handleMessage(Message msg) {
            TVGuideControllerView view = (TVGuideControllerView) mView.get();
            if (view == null) {
                return;
            }
            if (msg.what == 1) {
                view.hide();
            }
        }
    }
}
