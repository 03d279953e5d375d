/*
 * Shows an overlay at the top of an anchor ViewGroup with the current and next program of the
 * channel supplied by a TVGuideControl, each as a start time and a name. setAnchorView must run
 * first: it inflates the layout and binds the two TextViews. The text stays unset until both
 * setAnchorView and setController have been called. show attaches the view once, refreshes the
 * text and posts a FADE_OUT message that later calls hide. Touches and trackball moves call show
 * again, which restarts that delay.
 */
package com.nortaro.onth;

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
    private static final String TAG = "TVGuideControllerView";
    private Context mContext;
    private ViewGroup mAnchor;

    private boolean mShowing;
    private TVGuideControl controller;

    /**
     * Chooses an hour shift. A value of 2 moves the reference time forward one hour and 4 to 11
     * move it back by offset minus 3 hours. Shown start times move the other way.
     */
    private long offset;

    private TextView currentTVGuideProgramName;
    private TextView nextTVGuideProgramName;
    private Date currentMoscowDate;
    private final DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

    private View mRoot;

    /**
     * Milliseconds before the overlay fades when it is shown without an explicit timeout.
     */
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private Handler mHandler = new MessageHandler(this);

    /**
     * Holds the view only weakly, so a pending FADE_OUT does not keep a detached view alive. If
     * the view has been collected, the message is dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<TVGuideControllerView> mView;

        MessageHandler(TVGuideControllerView view) {
            mView = new WeakReference<TVGuideControllerView>(view);
        }
        @Override
        public void handleMessage(Message msg) {
            TVGuideControllerView view = mView.get();
            if (view == null) {
                return;
            }

            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
            }
        }
    }

    public TVGuideControllerView(Context context, long offset) {
        super(context);
        mContext = context;
        this.offset = offset;
    }


    private void initControllerView(View v) {
        currentTVGuideProgramName = (TextView) v.findViewById(R.id.tvguideprogramname);
        nextTVGuideProgramName = (TextView) v.findViewById(R.id.tvguidenextprogramname);
    }

    public void SetTextForCurrentTVGuideProgramName() {
        updateTVGuideProgramForCurrentTime();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return true;
    }

    public void hide() {
        // Without an anchor the view was never attached, so there is nothing to remove.
        if (mAnchor == null) {
            return;
        }

        // Removing the view also cancels a pending fade. If removeView throws, the catch logs it,
        // and mShowing is still cleared so that a later show attaches the view again.
        try {
            mAnchor.removeView(this);
            mHandler.removeMessages(FADE_OUT);
        } catch (IllegalArgumentException ex) {
            Log.w("TVGuideController", "already removed");
        }
        mShowing = false;
    }

    protected View makeControllerView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setAnchorView supplies the layout params when it adds the
        // result.
        mRoot = inflater.inflate(R.layout.tvguide_controller, null);

        initControllerView(mRoot);

        return mRoot;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (mRoot != null) {
            initControllerView(mRoot);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services, here and for node info.
        event.setClassName(TVGuideControllerView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TVGuideControllerView.class.getName());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch shows the overlay again, restarts the 3000 ms fade delay and consumes the event.
        show(sDefaultTimeout);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Same as a touch, but returns false, so the trackball event is not marked as handled.
        show(sDefaultTimeout);
        return false;
    }

    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Replaces any earlier content, so each call rebuilds and rebinds the layout.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    public void setController(TVGuideControl controller) {
        this.controller = controller;
    }

    public void show() {
        show(sDefaultTimeout);
    }

    public void show(int timeout) {
        // mShowing stops the view from being added to the anchor twice. It is placed at full width
        // and wrapped height, at the top.
        if (!mShowing && mAnchor != null) {
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP
            );

            mAnchor.addView(this, tlp);
            mShowing = true;
        }

        updateTVGuideProgramForCurrentTime();

        // A timeout of 0 schedules no fade and leaves any pending fade in place. Otherwise the old
        // fade is dropped and a new one is posted, so repeated calls extend the display.
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void updateTVGuideProgramForCurrentTime() {
        // Returns early until setAnchorView and setController have both run. After that,
        // getCurrentChannel must return a non-null channel.
        if (mRoot == null || controller == null) {
            return;
        }

        // Both lines are cleared first, so they stay empty when no program covers the current
        // time.
        currentTVGuideProgramName.setText("");
        nextTVGuideProgramName.setText("");

        Channel curChannel = controller.getCurrentChannel();

        // Shifted current time: with a device time of 10:30, offset 2 gives 11:30 and offset 5
        // gives 08:30.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        if (offset == 2) {
            c.add(Calendar.HOUR_OF_DAY, 1);
        } else if (offset == 4) {
            c.add(Calendar.HOUR_OF_DAY, -1);
        } else if (offset == 5) {
            c.add(Calendar.HOUR_OF_DAY, -2);
        } else if (offset == 6) {
            c.add(Calendar.HOUR_OF_DAY, -3);
        } else if (offset == 7) {
            c.add(Calendar.HOUR_OF_DAY, -4);
        } else if (offset == 8) {
            c.add(Calendar.HOUR_OF_DAY, -5);
        } else if (offset == 9) {
            c.add(Calendar.HOUR_OF_DAY, -6);
        } else if (offset == 10) {
            c.add(Calendar.HOUR_OF_DAY, -7);
        } else if (offset == 11) {
            c.add(Calendar.HOUR_OF_DAY, -8);
        }
        currentMoscowDate = c.getTime();

        if (curChannel.getPrograms().size() != 0 && currentMoscowDate != null) {
            for (TVGuideProgram p : curChannel.getPrograms()) {
                // Matches a program whose start and end strictly enclose the shifted time; a
                // program starting exactly at that instant does not match. The loop keeps going,
                // so if several programs match, the text of the last one remains.
                if (currentMoscowDate.after(p.StartDate) && currentMoscowDate.before(p.EndDate)) {
                    // Start time for display, shifted opposite to the reference time.
                    Calendar startCalendar = Calendar.getInstance();
                    startCalendar.setTime(p.StartDate);
                    if (offset == 2) {
                        startCalendar.add(Calendar.HOUR_OF_DAY, -1);
                    } else if (offset == 4) {
                        startCalendar.add(Calendar.HOUR_OF_DAY, 1);
                    } else if (offset == 5) {
                        startCalendar.add(Calendar.HOUR_OF_DAY, 2);
                    } else if (offset == 6) {
                        startCalendar.add(Calendar.HOUR_OF_DAY, 3);
                    } else if (offset == 7) {
                        startCalendar.add(Calendar.HOUR_OF_DAY, 4);
                    } else if (offset == 8) {
                        startCalendar.add(Calendar.HOUR_OF_DAY, 5);
                    } else if (offset == 9) {
                        startCalendar.add(Calendar.HOUR_OF_DAY, 6);
                    } else if (offset == 10) {
                        startCalendar.add(Calendar.HOUR_OF_DAY, 7);
                    } else if (offset == 11) {
                        startCalendar.add(Calendar.HOUR_OF_DAY, 8);
                    }
                    Date startTime = startCalendar.getTime();
                    String pattern = mContext.getString(R.string.program_pattern, dateFormat.format(startTime), p.getName());
                    currentTVGuideProgramName.setText(pattern);

                    // The next program is the following list element, not one found by time. For A
                    // 10:00-11:00, B 11:00-12:00, C 12:00-13:00 and a shifted time of 11:30, the
                    // lines show B and C. If B were last, the next line would stay empty.
                    int currentIndex = curChannel.getPrograms().indexOf(p)+1;
                    if (curChannel.getPrograms().size() > currentIndex) {
                        TVGuideProgram nextProgram = curChannel.getPrograms().get(curChannel.getPrograms().indexOf(p) + 1);
                        Calendar nextCalendar = Calendar.getInstance();
                        nextCalendar.setTime(nextProgram.StartDate);
                        if (offset == 2) {
                            nextCalendar.add(Calendar.HOUR_OF_DAY, -1);
                        } else if (offset == 4) {
                            nextCalendar.add(Calendar.HOUR_OF_DAY, 1);
                        } else if (offset == 5) {
                            nextCalendar.add(Calendar.HOUR_OF_DAY, 2);
                        } else if (offset == 6) {
                            nextCalendar.add(Calendar.HOUR_OF_DAY, 3);
                        } else if (offset == 7) {
                            nextCalendar.add(Calendar.HOUR_OF_DAY, 4);
                        } else if (offset == 8) {
                            nextCalendar.add(Calendar.HOUR_OF_DAY, 5);
                        } else if (offset == 9) {
                            nextCalendar.add(Calendar.HOUR_OF_DAY, 6);
                        } else if (offset == 10) {
                            nextCalendar.add(Calendar.HOUR_OF_DAY, 7);
                        } else if (offset == 11) {
                            nextCalendar.add(Calendar.HOUR_OF_DAY, 8);
                        }
                        Date nextStartTime = nextCalendar.getTime();
                        String nextPattern = mContext.getString(R.string.program_pattern, dateFormat.format(nextStartTime), nextProgram.getName());
                        nextTVGuideProgramName.setText(nextPattern);
                    }
                }
            }
        }
    }

    /**
     * Supplies the channel whose programs the overlay shows; it is asked on each update.
     */
    public interface TVGuideControl {
        Channel getCurrentChannel();
    }
}
