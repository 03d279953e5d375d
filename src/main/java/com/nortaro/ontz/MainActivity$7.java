package com.nortaro.ontz;

import android.app.AlertDialog;
import android.view.GestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerListener;
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi;
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView;

/**
 * Player callbacks. Only init, error and advert events act; the empty methods exist because
 * the interface requires them.
 */
class MainActivity$7
        implements ValvoroTVPlayerListener {

    final MainActivity activity;
    final GestureDetector detector;

    MainActivity$7(MainActivity activity, GestureDetector detector) {
        this.activity = activity;
        this.detector = detector;
    }

    @Override
    public void onTimelineChanged(long l) {

    }

    @Override
    public void onTimezoneChanged(String s) {

    }

    /**
     * Keeps the player API, swaps the standard player view for the aspect frame, then hooks
     * gestures and state changes.
     */
    @Override
    public void onInitValvoroTVPlayer(ValvoroTvPlayerApi valvoroTvPlayerApi) {
        activity.valvoroPlayerApi = valvoroTvPlayerApi;                                                 // сохраним API плеера Витрина
        activity.playerView.setVisibility(View.GONE);
        activity.aspectFrame.setVisibility(View.VISIBLE);
        // A missing view, failed cast or absent id is caught and logged, so setup continues
        // without tap gestures.
        try {
            RelativeLayout controls = (LiveStreamControlsView) ((Fragment) activity.valvoroPlayerFragment).getView().findViewById(com.nortaro.tvhd.R.id.live_stream_controls);              // ловим нажатие на вьюшке плеера
            controls.setOnTouchListener((v, event) -> {             // Use the GestureDetector.
                // The detector's result is returned, so the controls' own touch handling runs only
                // for events the detector does not consume.
                return detector.onTouchEvent(event);
            });
        } catch (Exception e) {
            activity.appendLog("не найдена вью с контролами");
        }
        // This is registered after the try, so state changes are heard even when the controls
        // lookup failed.
        activity.valvoroPlayerApi.setOnStateChangedListener(new MainActivity$7$1(this));
    }

    @Override
    public void onSkipNext() {

    }

    @Override
    public void onSkipPrevious() {

    }

    @Override
    public void onSeek(int i) {

    }

    @Override
    public void onPlayClick() {

    }

    @Override
    public void onPauseClick() {

    }

    @Override
    public void onStopClick() {

    }

    @Override
    public void onNextClick() {

    }

    @Override
    public void onPreviousClick() {

    }

    @Override
    public void onMute(boolean b) {

    }

    @Override
    public void onQualityClick() {

    }

    @Override
    public void onPlaylistNext() {

    }

    @Override
    public void onErrorValvoroTVPlayer(String s, VideoPlayer.ErrorCode errorCode, boolean b) {                                                  // вывод ошибок плеера Витрина в лог
        activity.appendLog("Произошла ошибка плеера Витрина: " + errorCode);
    }

    /**
     * True marks the start of an ad, false its end.
     */
    @Override
    public void onAdvertValvoroTVPlayer(boolean b) {                        // колбэк при показе рекламы
        if (b) {                                                            // если показывают рекламу, то
            // valvoroPlaybackStarted is set whenever an ad starts in fullscreen, whether or not the
            // dialog is shown.
            if (activity.isFullScreen()) {
                activity.valvoroPlaybackStarted = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The notice shows only once: pressing OK stores the key, and after that
                // contains() is true. Cancelling without OK stores nothing, so the notice returns.
                if (!activity.preferences.contains("vitrinanotificationv1")) {
                    builder.setTitle("\u0420\u0435\u043a\u043b\u0430\u043c\u0430 \u043e\u0442 \u043f\u043b\u0435\u0435\u0440\u0430 \u0412\u0422\u0412")
                            .setMessage("Для выхода из полноэкранного режима во время рекламы от плеера ВТВ используйте кнопку < (назад) либо вращение устройства в портретный режим. Плеер телеканалов ВТВ показывает рекламу перед включением и поверх эфирной рекламы. Данная реклама не относится к приложению TV+")
                            .setCancelable(true)
                            .setNegativeButton("\u041e\u041a", new MainActivity$7$2(this));                                                      // в диалоге кнопка ОК
                    AlertDialog alert = builder.create();
                    alert.show();                                   // отображаем диалог предупреждения о рекламе
                }
            }
            activity.appendLog("Показ рекламы Витрины");
        } else {
            activity.isFullScreen();
            activity.appendLog("Конец показа рекламы Витрины");
        }
    }

    @Override
    public void onPausedAdvertValvoroTVPlayer() {

    }

    @Override
    public void onVideoResolutionChanged(int i, int i1) {

    }
}
