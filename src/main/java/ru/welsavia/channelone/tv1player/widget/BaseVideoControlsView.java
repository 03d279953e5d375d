/*
 * Abstract base panel for video player controls that keeps a visibility flag in step with a
 * toolbar listener and turns user input into interaction callbacks. Subclasses override the
 * show*State methods and call super, so isVisible is set and the toolbar is shown. In touch mode,
 * dispatchTouchEvent follows each gesture from ACTION_DOWN to UP or CANCEL and reports whether it
 * stayed within touch slop as a click. In TV mode, key events drive the listener instead. Both
 * listeners start as the VideoPanel empty implementations, and their setters fall back to these on
 * null.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.player.VideoPanel;
import ru.welsavia.channelone.tv1player.util.Loggi;

public abstract class BaseVideoControlsView extends RelativeLayout implements VideoPanel {
    /**
     * Set by hide and by the show*State methods, not by show() or gone(), which change only view
     * visibility.
     */
    public boolean isVisible;
    /**
     * initialize reads this once. Changing it afterwards does not undo the focus and click
     * settings applied there.
     */
    public boolean isTvPlayer;
    public Actions actionsListener = VideoPanel.emptyActionsListener;
    public ValvoroPlayerToolbarListener valvoroPlayerToolbarListener = VideoPanel.emptyVitirnaToolbarListener;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, the origin that calculateMaxDistance
     * measures from.
     */
    public float downX;
    public float downY;
    /**
     * True from ACTION_DOWN until a move reaches touchSlop. Its value is reported when the gesture
     * ends.
     */
    public boolean isClick;
    /**
     * Stays 0 until initialize runs. At 0, any ACTION_MOVE would clear isClick.
     */
    public float touchSlop;

    public BaseVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isVisible = false;
        isTvPlayer = false;
    }

    public void initialize() {
        if (!this.isTvPlayer) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            setClickable(true);
        }

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs once child views exist, so subclass initialize overrides can look them up with
        // findViewById.
        initialize();
    }

    @Override
    public void enable() {
        setEnabled(true);
    }

    @Override
    public void disable() {
        setEnabled(false);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Changes only the flag and the toolbar; view visibility is left alone.
        isVisible = false;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.hide();
    }

    public void gone() {
        setVisibility(GONE);
    }

    public void release() {
        setVisibility(GONE);
        // Swaps in the no-op listener, so later clicks or touches on the released panel reach no
        // one.
        actionsListener = VideoPanel.emptyActionsListener;
    }

    @Override
    public void showEmptyState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void setSubtitle(Subtitle subtitle) {}

    @Override
    public void showLoading() {}

    public void setBufferInfo(int bufferPosition) {}

    @Override
    public void hideLoading() {}

    @Override
    public void showPlayState() {
        Loggi.d("ddd", "showPlayState " + getClass().getSimpleName());
        isVisible = true;
        if (valvoroPlayerToolbarListener != null)
            valvoroPlayerToolbarListener.show();
    }

    @Override
    public void showPauseState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void showStopState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    public void showSeekState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void setTimeInfo(int position, int duration) {}

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    public void setActionsListener(Actions actionsListener) {
        // Null falls back to the empty listener. This keeps the unchecked actionsListener calls
        // below from failing when a caller clears the listener.
        if (actionsListener != null) {
            this.actionsListener = actionsListener;
        } else {
            this.actionsListener = VideoPanel.emptyActionsListener;
        }
    }

    public void setToolbarControl(ValvoroPlayerToolbarListener toolbarControl) {
        if (toolbarControl != null) {
            valvoroPlayerToolbarListener = toolbarControl;
        } else {
            valvoroPlayerToolbarListener = VideoPanel.emptyVitirnaToolbarListener;
        }
    }

    @Override
    public void showMuteState(boolean value) {}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In TV mode every key event, down or up, counts as continued interaction before normal
        // dispatch runs.
        if (isTvPlayer) {
            actionsListener.onContinueInteractionWithPanel();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports a start for an ACTION_DOWN event, then at once a stop with click=false, so key
        // presses never count as clicks.
        if (isTvPlayer) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                actionsListener.onStartInteractionWithPanel();
            }
            actionsListener.onStopInteractionWithPanel(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Tracking runs before children receive the event, so it sees every touch even when a
        // child button consumes it.
        if (!isTvPlayer) processTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public void processTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isClick = true;
            downX = ev.getRawX();
            downY = ev.getRawY();
            actionsListener.onStartInteractionWithPanel();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // With touchSlop 24, a drag of 30 px in x and 5 px in y gives a maximum of 30 ≥ 24, so
            // the gesture stops being a click.
            if (calculateMaxDistance(ev) >= touchSlop) {
                isClick = false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // CANCEL is treated like UP. An interrupted gesture still ends the interaction, and it
            // counts as a click if it never moved past slop.
            actionsListener.onStopInteractionWithPanel(isClick);
        }
    }

    public void isTvPlayer(boolean isTV) {
        isTvPlayer = isTV;
    }

    /**
     * Uses the larger single-axis offset, not the straight-line distance. A diagonal move of 20 px
     * in x and 20 px in y counts as 20.
     */
    public final float calculateMaxDistance(MotionEvent evt) {
        return Math.max(Math.abs(downX - evt.getRawX()), Math.abs(downY - evt.getRawY()));
    }
}
