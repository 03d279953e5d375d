/*
 * A volume and picture-in-picture overlay bar that attaches itself to an anchor ViewGroup.
 * setAnchorView inflates the bar layout through makeControllerView and initControllerView, which
 * wire the PiP button to the BarControl receiver and the seek bar to the music stream volume. show
 * adds this view to the anchor at the top right and posts message 1 to MessageHandler, which calls
 * hide when the timeout runs out; each touch or volume change restarts that timer. setAnchorView
 * has to come before show, because show and hide do nothing while mAnchor is null and the seek bar
 * exists only after inflation.
 */
package com.nortaro.tvhd;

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

public class BarControllerView extends FrameLayout implements SeekBar.OnSeekBarChangeListener
{
  
    public  ImageButton pipButton;
    public  BarControl controller;
    public  SharedPreferences mSettings;
    public AudioManager audioManager;
    public Context mContext;
    public ViewGroup mAnchor;
    public View mRoot;
    public boolean mShowing;
    public SeekBar seekbar;
    
    public BarControllerView(Context context,AudioManager audiomanager) {
		super(context);
		this.mContext = context;
		this.audioManager=audiomanager;
	    this.mSettings  = mSettings;
			 }
    /**
     * Holds the view only through a weak reference, so a pending delayed hide does not keep the
     * view in memory; once the view is collected, messages are dropped.
     */
    public static class MessageHandler extends Handler {
		public final WeakReference mView; 
		public MessageHandler(BarControllerView view) { 
			mView = new WeakReference(view);
			}
		@Override 
		public void handleMessage(Message msg) {
			BarControllerView view = (BarControllerView)mView.get();
			if (view == null) {
				return; 
				}
			// message 1 hides the bar after the display timeout
			switch (msg.what) { 
			    case 1:
			    	view.hide();
		    	break; 
		            }
		           }
		          }
    public Handler mHandler = new MessageHandler(this);
    
    /**
     * Detaches the bar from the anchor and cancels any pending auto-hide. A view that is already
     * detached is only logged, and mShowing is cleared in either case.
     */
    public void hide() { 
    	if ( mAnchor == null) {
			return; 
			}
    	try { 
    		mAnchor.removeView(this);
    		// If removeView throws, this line is skipped and a pending hide stays queued; that
    		// later hide only repeats this method.
    		mHandler.removeMessages(1);
    		} catch (IllegalArgumentException ex) {
		      Log.w("BarControllerView", "already removed");
			  }
    	mShowing = false; 
	   }
    

    /**
     * Looks up the button and seek bar under the given root, so it must receive the inflated bar
     * layout.
     */
    public final void initControllerView(View v) {
    	pipButton = (ImageButton)v.findViewById(R.id.imageview);
    	pipButton.setImageResource(R.drawable.ic_pip);
    	pipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays a 250 ms scale-up from half size around the button's centre. The animation
				// runs even when no receiver is set.
				Animation scaleAnim = new ScaleAnimation(0.5f, 1.0f,0.5f, 1.0f, 
						   ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f
						                                  );
				
				   scaleAnim.setDuration(250);
				   v.startAnimation(scaleAnim);
				if ( controller == null )
				{
				return;
				}
				controller.EnterPiP();
				}
			});
    	int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	seekbar = (SeekBar)v.findViewById(R.id.mediacontroller_volume);
    	// The listener is attached before setProgress, so the initial setProgress can fire
    	// onProgressChanged, which writes the same volume back and calls show.
    	seekbar.setOnSeekBarChangeListener(this);
        // The max is set before the progress so the current volume is not clamped against the seek
        // bar's previous max.
        seekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekbar.setProgress(volume);
           }

    
	/**
	 * Returns true without calling super, so every key event is consumed here and never reaches
	 * the button or the seek bar.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return true;
		}
	/**
	 * Any touch shows the bar, or keeps it open, for another 3 seconds and refreshes the volume.
	 * Returning true consumes the touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) { 
		show(3000, true); 
		return true; 
		}
	/**
	 * Same as a touch, but it returns false so the trackball event still counts as unhandled.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(3000, true); 
		return false; 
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
	
	public void show() { 
		show(3000, true);  
		}
	/**
	 * Receiver for the PiP button; set it with setController before the button is pressed or the
	 * click does nothing.
	 */
	public interface BarControl { 
	    public void EnterPiP();
	}
	
	

	public View makeControllerView() {
			// Inflated with a null parent, so the layout params come from the addView call in
			// setAnchorView.
			mRoot = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.barcontroller, null);
			initControllerView(mRoot); 
			return mRoot; 
			}
	
	public void setAnchorView(ViewGroup view) { 
		mAnchor = view; 
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Clearing the children first means a repeated call replaces the bar instead of stacking a
		// second copy.
		removeAllViews(); 
		View v = makeControllerView();
		
		addView(v, frameParams); 
		}

	public void setController(BarControl receiver) {
	    	controller = receiver;
	    	}
	@Override
	public void onFinishInflate() { 
			super.onFinishInflate();
			// Runs the wiring again only if a root has already been built by makeControllerView.
			if (mRoot != null ) 
				{
					initControllerView(mRoot);
				}
				}
   public void show(int timeout, boolean volumeshow)
   {
	  	FrameLayout.LayoutParams tlp;
	   // The mShowing check keeps a visible bar from being added a second time, which addView
	   // would reject because the view already has a parent.
	   if (!mShowing && mAnchor != null ) {
			tlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.RIGHT );
			mAnchor.addView(this, tlp);
			mShowing = true; 
			}
	    if ( volumeshow )
	    {
	    updateCurrentSoundValue();
	    }
	    Message msg = mHandler.obtainMessage(1);
		// A timeout of 0 leaves the bar up without scheduling a hide and keeps any hide already
		// queued. Otherwise the old hide is replaced: show(3000, true) followed by show(3000,
		// false) two seconds later hides the bar at 5 s, not at 3 s.
		if ( timeout != 0 ) {
			mHandler.removeMessages(1);
			mHandler.sendMessageDelayed(msg, timeout);
			}
	   }
   @Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		try
		{
			 	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,0);
		}
		catch (Exception ex)
		{
			Toast.makeText(mContext,"Ошибка уровня громкости (нет доступа)", Toast.LENGTH_SHORT).show();
		}
	      // Passes false so the seek bar is not set again from inside its own change callback.
	      show(3000,false);
	    }

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			}
		
	/**
	 * Pulls the stream volume into the seek bar so changes made outside this bar are shown.
	 */
	public void updateCurrentSoundValue() {
		int soundvalue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekbar.setProgress(soundvalue);
			}
}
