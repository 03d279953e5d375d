/*
 * Tracks Cast session events and mirrors the connection state into MainActivity. Each
 * SessionManagerListener callback casts its Session to CastSession and forwards it to a matching
 * handle method. A started or resumed session is stored in castSession and castConnected is set;
 * if a channel is playing, the local ExoPlayer is paused and PlayChannel runs again. An ended
 * session, a failed start or a failed resume only clears castConnected. The starting, ending,
 * resuming and suspended events do nothing.
 */
package com.nortaro.ontz;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

class MainActivity$CastSessionListener implements SessionManagerListener
{
    /**
     * Owning activity; the handlers read and write its castSession, castConnected, currentChannel
     * and exoPlayer fields.
     */
    final MainActivity mainActivity;

    MainActivity$CastSessionListener(MainActivity mainactivity)
    {
        mainActivity = mainactivity;
    }

    /**
     * castConnected is set before PlayChannel runs, so that call already sees the connected state.
     * Playback is left alone when no channel is selected or isPlaying returns false.
     */
    private void onSessionConnected(CastSession castsession)
    {
        mainActivity.castSession = castsession;
        mainActivity.castConnected = true;
        if(mainActivity.currentChannel != null && mainActivity.isPlaying())
        {
            if(mainActivity.exoPlayer != null)
                mainActivity.exoPlayer.setPlayWhenReady(false);
            mainActivity.PlayChannel();
        }
    }

    /**
     * Clears only the flag; castSession still holds the last session.
     */
    private void onSessionDisconnected()
    {
        mainActivity.castConnected = false;
    }

    public void handleSessionEnded(CastSession castsession, int i)
    {
        onSessionDisconnected();
    }

    public void handleSessionEnding(CastSession castsession)
    {
    }

    public void handleResumeFailed(CastSession castsession, int i)
    {
        onSessionDisconnected();
    }

    public void handleSessionResumed(CastSession castsession, boolean flag)
    {
        onSessionConnected(castsession);
    }

    public void handleSessionResuming(CastSession castsession, String s)
    {
    }

    public void handleStartFailed(CastSession castsession, int i)
    {
        onSessionDisconnected();
    }

    public void handleSessionStarted(CastSession castsession, String s)
    {
        onSessionConnected(castsession);
    }

    public void handleSessionStarting(CastSession castsession)
    {
    }

    /**
     * A suspension leaves castConnected true.
     */
    public void handleSessionSuspended(CastSession castsession, int i)
    {
    }

    public void onSessionEnded(Session session, int i)
    {
        handleSessionEnded((CastSession)session, i);
    }

    public void onSessionEnding(Session session)
    {
        handleSessionEnding((CastSession)session);
    }

    public void onSessionResumeFailed(Session session, int i)
    {
        handleResumeFailed((CastSession)session, i);
    }

    public void onSessionResumed(Session session, boolean flag)
    {
        handleSessionResumed((CastSession)session, flag);
    }

    public void onSessionResuming(Session session, String s)
    {
        handleSessionResuming((CastSession)session, s);
    }

    public void onSessionStartFailed(Session session, int i)
    {
        handleStartFailed((CastSession)session, i);
    }

    public void onSessionStarted(Session session, String s)
    {
        handleSessionStarted((CastSession)session, s);
    }

    public void onSessionStarting(Session session)
    {
        handleSessionStarting((CastSession)session);
    }

    public void onSessionSuspended(Session session, int i)
    {
        handleSessionSuspended((CastSession)session, i);
    }
}
