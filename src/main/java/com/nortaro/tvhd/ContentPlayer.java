/*
 * Wraps an ExoPlayer instance bound to a StyledPlayerView and presents it as the Yandex
 * instream-ads VideoPlayer. The constructor builds the player and attaches
 * ContentPlayerEventsListener, which forwards state changes and errors to the app's EventCallback
 * and turns end, error and play or pause changes into VideoPlayerListener events.
 * PlayStreamFromURL builds an HLS source with custom request headers, installs a one-shot listener
 * that reports readiness, then prepares and starts playback. Destroy releases the player and
 * clears it, after which most accessors return defaults; PlayStreamFromURL, SeekTo and Destroy
 * still require a live player.
 */
package com.nortaro.tvhd;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.yandex.mobile.ads.instream.player.content.VideoPlayer;
import com.yandex.mobile.ads.instream.player.content.VideoPlayerListener;

import java.util.HashMap;

public class ContentPlayer implements VideoPlayer {
   public final StyledPlayerView mExoPlayerView;
   public VideoPlayerListener mVideoPlayerListener;
    public SimpleExoPlayer mExoPlayer;
    /**
     * Kept so that the next PlayStreamFromURL can remove a ready listener that never saw
     * STATE_READY for the previous stream.
     */
    private Player.Listener mPreparedListener;
    
    public EventCallback reference;
    /**
     * App-side receiver; in this class only onPlayerStateChanged and onPlayerError are called.
     */
    public interface EventCallback {
     public void onPlayerStateChanged(int playbackState);

	public void onPlayerError(PlaybackException e); 
	
	public void onYandexAdStarted();

	public void onYandexAdStopped();

	public void onYandexAdError();

	public void onYandexAdFinished();

	public void onYandexAdSkipped();
      }
    public ContentPlayer(StyledPlayerView exoPlayerView, EventCallback callback) {
    	mExoPlayerView = exoPlayerView;
        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(exoPlayerView.getContext());
		mExoPlayer = playerBuilder.build();
		mExoPlayer.addListener(new ContentPlayerEventsListener());
        mExoPlayerView.setPlayer(mExoPlayer);
        reference=callback;
     }
    public boolean IsInitialized() {
    	return (mExoPlayer != null);
    	}
    public void Destroy() {
    	mExoPlayer.release();
       	mExoPlayer = null;
    	}
    public void PlayStreamFromURL(String URL)
	{
    	MediaSource mediaSource = getMediaSource(mExoPlayerView.getContext(), URL);
	    // Playback is held off while the new listener and source are installed, then switched back
	    // on after prepare.
	    mExoPlayer.setPlayWhenReady(false);
		// one-shot listener that reports the first ready state to the ad SDK
		if (mPreparedListener != null) mExoPlayer.removeListener(mPreparedListener);
		mPreparedListener = new Player.Listener() {
			    @Override
			    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			    	if (playbackState == Player.STATE_READY) {
			        if (mVideoPlayerListener != null) {
			            mVideoPlayerListener.onVideoPrepared();
			                  	}
			    	// The listener removes itself after the first READY, so later
			    	// buffering-then-ready cycles do not report prepared again.
			    	mExoPlayer.removeListener(this);
			    	 }
			      }
			    };
		mExoPlayer.addListener(mPreparedListener);
		// true resets the position, so the new stream starts from its default position rather than
		// the old stream's offset.
		mExoPlayer.setMediaSource(mediaSource,true);
		mExoPlayer.prepare();
		mExoPlayer.setPlayWhenReady(true);
	}
    public void SeekTo(int position) {
    	mExoPlayer.seekTo(position);
        }
    public void Stop() {
    	if(mExoPlayer!=null)
    	mExoPlayer.stop();
        }
     public class ContentPlayerEventsListener implements Player.Listener {
			  private ContentPlayerEventsListener() {}

			  @Override
			  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		        if (reference != null) {
		            reference.onPlayerStateChanged(playbackState);
		          }
		        // Only STATE_ENDED counts as completion for the ad SDK; every state is still
		        // passed to the app callback above.
		        if ((playbackState == Player.STATE_ENDED) 
		            && (mVideoPlayerListener != null)) {
		            mVideoPlayerListener.onVideoCompleted();
		        	}
		      }
			   @Override
			   public void onPlayerError(PlaybackException paramExoPlaybackException) {
		        if (reference != null) {
		            reference.onPlayerError(paramExoPlaybackException);
		          }
		        // Every player error goes to both the app callback and the ad SDK listener.
		        if (mVideoPlayerListener != null) {
		            mVideoPlayerListener.onVideoError();
		          }
		      }

		      @Override
		      public void onIsPlayingChanged(boolean isPlaying) {
		        if (mVideoPlayerListener != null) {
		          if (isPlaying) {
		        	  
		              mVideoPlayerListener.onVideoResumed();
		            
		          } else{
		              mVideoPlayerListener.onVideoPaused();
		            }
		          }
		      }
		    }
     public final MediaSource getMediaSource(Context context, String URL) {
         HashMap<String, String> requestProperties = new HashMap<>();
         // Every HTTP request for the playlist and its segments carries the default user agent
         // plus this extra header, both supplied by Utils.
         requestProperties.put(Utils.xLhdAgentName, Utils.getXLhdUserAgent(context));
    	 DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
    			 .setUserAgent(Utils.getDefaultUserAgent(context))
                 .setDefaultRequestProperties(requestProperties);		 
         return new HlsMediaSource.Factory(dataSourceFactory)
                 .createMediaSource(MediaItem.fromUri(Uri.parse(URL)));
     }
     /**
      * Current position in milliseconds, or 0 once the player has been destroyed.
      */
     public long  getVideoDVRPosition() {
			if ( mExoPlayer != null )
			return  mExoPlayer.getCurrentPosition();
			else return 0;
     }
	@Override
	public void setVideoPlayerListener(VideoPlayerListener videoPlayerListener) {
		mVideoPlayerListener=videoPlayerListener;
		
	}

	@Override
	public void prepareVideo() {
		// Reports prepared at once only when the player is already ready; otherwise the one-shot
		// listener set in PlayStreamFromURL reports it later. The listener must already be set.
		if ((mExoPlayer != null) && (mExoPlayer.getPlaybackState() == Player.STATE_READY)) {
            mVideoPlayerListener.onVideoPrepared();
        }
	}

	@Override
	public void pauseVideo() {
		if (mExoPlayer != null) {
		mExoPlayer.setPlayWhenReady(false);
		}
	}

	@Override
	public void resumeVideo() {
		if  (mExoPlayerView != null) {
		if (mExoPlayer != null) {
			// The player is bound to the view again before resuming, so the picture is restored if
			// the view was given another player.
			mExoPlayerView.setPlayer(mExoPlayer);
			mExoPlayer.setPlayWhenReady(true);
		}
		}
	}

	@Override
	public float getVolume() {
		if (mExoPlayer != null) {	
			return  mExoPlayer.getVolume();
		}
			else return  0; 
	}

	@Override
	public long getVideoPosition() {
		return 0;
	}

	@Override
	public long getVideoDuration() {
		if (mExoPlayer != null) {
			return  mExoPlayer.getDuration();
		}
		else return  0;
	}
	public  boolean isPlaying() {
				if (mExoPlayer != null) {
					return mExoPlayer.isPlaying();
				}
				else return false;
			}
	/**
	 * Lifecycle pause and resume: they toggle play-when-ready without binding the view again.
	 */
	public void onPause() {
		if (mExoPlayer != null) {
			mExoPlayer.setPlayWhenReady(false);
		}
	}
	public void onResume() {
		if (mExoPlayer != null) {
			mExoPlayer.setPlayWhenReady(true);
		}
	}
}
