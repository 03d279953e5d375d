/*
 * Shows a top-aligned overlay with the current channel's running program and the one after it, and
 * hides it again after a timeout. setAnchorView must come first: it inflates the layout and binds
 * the two text views. setController supplies the channel. show then adds this view to the anchor
 * once, refreshes both lines and queues message 1 on a handler that calls hide when the delay
 * ends. The handler holds the view only weakly, so a pending message does not keep the view alive.
 * Touch and trackball input restart the 3000 ms timer.
 */
package com.nortaro.ontz;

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

import com.nortaro.tvhd.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TVGuideControllerView extends FrameLayout {

    private ViewGroup anchorView;
    private TVGuideControl controller;
    private View controllerView;
    /**
     * True only between show adding this view to the anchor and hide removing it, so repeated show
     * calls never add it to the anchor twice.
     */
    private boolean shown;
    /**
     * Message what 1 means hide, and it is the only code the handler acts on.
     */
    private Handler handler = new MessageHandler(this);
    private Context context;
    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private TextView programNameView;
    private TextView nextProgramNameView;
    private Date currentTime;

    public TVGuideControllerView(Context context, long value)
    {
        super(context);
        this.context = context;
    }

    private void bindViews(View view) {
        programNameView = (TextView)view.findViewById(R.id.tvguideprogramname);
        nextProgramNameView = (TextView)view.findViewById(R.id.tvguidenextprogramname);
    }

    public void SetTextForCurrentTVGuideProgramName()
    {
        updateTVGuideProgramForCurrentTime();
    }

    /**
     * Consumes every key event by returning true, so no key is passed on through this view.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return true;
    }

    public void hide()
    {
        // A view never given an anchor was never attached, so there is nothing to remove.
        if (this.anchorView == null)
            return;
        try
        {
            // Detaches the overlay and cancels any pending hide; if either call throws
            // IllegalArgumentException, it is only logged and shown is still cleared.
            this.anchorView.removeView(this);
            this.handler.removeMessages(1);
        }
        catch (IllegalArgumentException e)
        {
            Log.w("TVGuideController", "already removed");
        }
        this.shown = false;
    }

    protected View makeControllerView()
    {
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the child gets its layout params from the addView call in
        // setAnchorView.
        this.controllerView = inflater.inflate(R.layout.tvguide_controller, null);
        bindViews(controllerView);
        return this.controllerView;
    }

    /**
     * Rebinds only when the layout was already inflated, because bindViews looks the text views up
     * inside controllerView.
     */
    public void onFinishInflate()
    {
        super.onFinishInflate();
        if (this.controllerView != null)
            bindViews(this.controllerView);
    }

    public void onInitializeAccessibilityEvent(AccessibilityEvent event)
    {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(TVGuideControllerView.class.getName());
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TVGuideControllerView.class.getName());
    }

    /**
     * Any touch resets the hide timer to 3000 ms and is consumed.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        show(3000);
        return true;
    }

    /**
     * Restarts the timer like a touch but returns false, so the trackball event is reported as not
     * handled.
     */
    public boolean onTrackballEvent(MotionEvent event)
    {
        show(3000);
        return false;
    }

    public void setAnchorView(ViewGroup anchorView)
    {
        this.anchorView = anchorView;
        // -1 fills the anchor in both directions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // Clears earlier children, so calling this again re-inflates the layout and rebinds the
        // text views to the new copy.
        removeAllViews();
        addView(makeControllerView(), params);
    }

    public void setController(TVGuideControl controller)
    {
        this.controller = controller;
    }

    public void show()
    {
        show(3000);
    }

    public void show(int timeout)
    {
        if (!this.shown && this.anchorView != null)
        {
            // Full width (-1), wrapped height (-2), pinned to the top of the anchor.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2, Gravity.TOP);
            this.anchorView.addView(this, params);
            this.shown = true;
        }
        updateTVGuideProgramForCurrentTime();
        Message message = this.handler.obtainMessage(1);
        // With timeout 0 nothing is queued and no pending hide is removed. Otherwise a pending
        // hide is replaced: show(3000) at t=0 and again at t=2000 hides at t=5000.
        if (timeout != 0)
        {
            this.handler.removeMessages(1);
            this.handler.sendMessageDelayed(message, timeout);
        }
    }

    public void updateTVGuideProgramForCurrentTime()
    {
        // Both are needed: the text views are bound during inflation, and the channel comes from
        // the controller. If either is missing, the text is left unchanged.
        if ((this.controllerView == null) || (this.controller == null) )
        {
            return;
        }

        // Cleared first, so both lines stay blank if no program covers the current time.
        programNameView.setText("");
        nextProgramNameView.setText("");

        Channel currentChannel = controller.getCurrentChannel();

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        currentTime = now.getTime();

        if (currentChannel.getPrograms().size() == 0 || currentTime == null)
        {
            return;
        }

        for (TVGuideProgram program : (ArrayList<TVGuideProgram>) currentChannel.getPrograms())
        {
            // Both bounds are strict: a 20:00–21:00 program does not match at exactly 20:00:00.000
            // or at 21:00:00.000.
            if (currentTime.after(program.StartDate) && currentTime.before(program.EndDate))
            {
                Calendar startInNowTimezone = Calendar.getInstance();
                startInNowTimezone.setTime(program.StartDate);
                Date startDate = startInNowTimezone.getTime();
                // program_pattern receives the short-style start time and the program name.
                String programText = context.getString(R.string.program_pattern, timeFormat.format(startDate), program.getName());
                programNameView.setText(programText);

                // The next program is the list entry right after the match, so list order decides
                // it. With 3 programs and a match at index 2, programIndex is 3, and 3 > 3 fails,
                // so the second line stays empty.
                int programIndex = currentChannel.getPrograms().indexOf(program) + 1;
                if (currentChannel.getPrograms().size() > programIndex)
                {
                    // TVGuideProgram does not override equals, so indexOf finds this same object.
                    TVGuideProgram nextProgram = (TVGuideProgram) currentChannel.getPrograms().get(currentChannel.getPrograms().indexOf(program) + 1);
                    Calendar startInNowTimezoneNextProgram = Calendar.getInstance();
                    startInNowTimezoneNextProgram.setTime(nextProgram.StartDate);
                    Date startDateNextProgram = startInNowTimezoneNextProgram.getTime();
                    String nextProgramText = context.getString(R.string.program_pattern, timeFormat.format(startDateNextProgram), nextProgram.getName());
                    nextProgramNameView.setText(nextProgramText);
                }
            }
        }
    }

    public static abstract interface TVGuideControl
    {
        public abstract Channel getCurrentChannel();
    }

    static class MessageHandler extends Handler
    {
        private final WeakReference<TVGuideControllerView> mView;

        MessageHandler(TVGuideControllerView view)
        {
            this.mView = new WeakReference<>(view);
        }

        public void handleMessage(Message message)
        {
            // After the view has been garbage-collected, a late message is ignored.
            TVGuideControllerView view = (TVGuideControllerView)this.mView.get();
            if (view == null)
                return;
            if (message.what == 1)
                view.hide();
        }
    }
}
