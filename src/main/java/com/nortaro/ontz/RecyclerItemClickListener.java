/*
 * Turns single taps on RecyclerView children into onItemClick callbacks with the tapped view and
 * its adapter position. It never intercepts the touch stream, so scrolling and the children's own
 * handling go on as usual.
 */
package com.nortaro.ontz;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
    {
    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener)
    {
        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
            {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
                {
                // Returning true makes the detector report a completed tap on the finger-up event,
                // which is when the click fires.
                return true;
                }
            });
        }

    private OnItemClickListener listener;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e)
        {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // The checks short-circuit, so the detector only sees events over a child while a listener
        // is set. The position can be RecyclerView.NO_POSITION for a child whose adapter data has
        // changed.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e))
        {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
        {

        }

    public interface OnItemClickListener
        {
        void onItemClick(View view, int position);
        }
    }
