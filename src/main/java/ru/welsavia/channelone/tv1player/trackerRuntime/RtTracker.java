/*
 * Builds one statistics request per trackEvent call by reading playback state from the
 * ValvoroTVPlayer held by the base class, then hands the URL to TrackingService through the base
 * class sender. Per-CDN figures are written as comma-separated columns in the player's CDN list
 * order, each ending in a total, while the CDN name list ends in "all" so every column lines up
 * with a name. Bitrates are reported as one of five buckets, not raw values. After each send
 * updateLastSentTime is called, and the next request's stime comes from
 * getTimeFromLastStatisticSend.
 */
package ru.welsavia.channelone.tv1player.trackerRuntime;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import ru.welsavia.admodule.tracking.TrackingService;
import ru.welsavia.channelone.tv1player.entities.Cdn;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayer;
import ru.welsavia.channelone.tv1player.publicAPI.SimpleRtTracker;
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class RtTracker extends SimpleRtTracker {
    /**
     * Always MOBILE, so dv is "mob" whatever device string the constructors receive; that string
     * only reaches the f parameter.
     */
    private static final DeviceType deviceType = DeviceType.MOBILE;
    /**
     * Read once when the class is loaded and shared by all instances, so a user id set later in
     * TrackerSettings is not picked up.
     */
    private static final String userId = TrackerSettings.getUserId();
    private String streamKey = "";
    private String serverUrl;


    public RtTracker(Context context, ValvoroTVPlayer videoPlayer, String streamKey, String deviceType) {
        // Uses the default statistics endpoint; the other constructor takes the endpoint
        // explicitly.
        this(context, videoPlayer, streamKey, "http://stat1.tracker.example/live/", deviceType);
    }

    public RtTracker(Context context, ValvoroTVPlayer videoPlayer, String streamKey, String url, String deviceType) {
        super(context, videoPlayer, 120000, "rt_statistic.xml");
        // Combined key sent as f, for example stream key "abc" with device "mob" gives "abc_mob";
        // a null stream key would give "null_mob".
        this.streamKey = streamKey + "_" + deviceType;
        serverUrl = url;
    }

    /**
     * Divides by 1024, truncating, and returns the bucket for the highest threshold passed: above
     * 2350 gives 2400, above 1200 gives 1250, above 900 gives 950, above 600 gives 650, anything
     * else, zero or negative included, gives 350. For example 1,000,000 becomes 976, which passes
     * 900 but not 1200, so the result is 950; exactly 600 gives 350 because each test is strict.
     */
    private long toBitrateCategory(long bitrate) {
        int bitrateKbit = (int)(bitrate / 1024);

        if (bitrateKbit > 600) {
            if (bitrateKbit > 900) {
                if (bitrateKbit > 1200) {
                    if (bitrateKbit > 2350) {
                        return 2400;
                    }
                    return 1250;
                }
                return 950;
            }
            return 650;
        }
        return 350;
    }

    private void sendTrackingUrl(String url) {
        super.sendTrackingUrlToService(url, TrackingService.class);
    }

    @Override
    public long getBitrate() {
        // Reports the bucket from toBitrateCategory, not the raw player bitrate, as cbr.
        return toBitrateCategory(getVideoPlayer().getBitrate());
    }

    @Override
    public String getCdnBandwidth() {
        List<Cdn> cdnList = getVideoPlayer().getCdnList();
        StringBuilder cdnBandwidthString = new StringBuilder();
        int bytes_sum = 0;
        // Each CDN's bandwidth is bucketed before summing, so the total is a sum of bucket values;
        // two CDNs bucketed to 650 and 1250 give "650,1250,1900", and an empty list gives "0".
        for (Cdn cdn : cdnList) {
            int cdn_bytes = (int)toBitrateCategory(cdn.getBandwidth());
            cdnBandwidthString.append(cdn_bytes);
            cdnBandwidthString.append(",");
            bytes_sum += cdn_bytes;
        }

        cdnBandwidthString.append(bytes_sum);
        return cdnBandwidthString.toString();
    }

    @Override
    public String getCdnBufferings() {
        List<Cdn> cdnList = getVideoPlayer().getCdnList();
        StringBuilder cdnBufferings = new StringBuilder();
        int buffering_sum = 0;
        // Same column layout as bandwidth: one count per CDN, then the sum, for example counts 2
        // and 3 give "2,3,5".
        for (Cdn cdn : cdnList) {
            cdnBufferings.append(cdn.getBufferingCount());
            cdnBufferings.append(",");
            buffering_sum += cdn.getBufferingCount();
        }

        cdnBufferings.append(buffering_sum);
        return cdnBufferings.toString();
    }

    @Override
    public String getCdnError() {
        List<Cdn> cdnList = getVideoPlayer().getCdnList();
        StringBuilder cdnErrors = new StringBuilder();
        int error_sum = 0;
        for (Cdn cdn : cdnList) {
            cdnErrors.append(cdn.getErrorCounter());
            cdnErrors.append(",");
            error_sum += cdn.getErrorCounter();
        }

        cdnErrors.append(error_sum);
        return cdnErrors.toString();
    }

    @Override
    public String getCdnList() {
        List<Cdn> cdnList = getVideoPlayer().getCdnList();
        StringBuilder cdnNameList = new StringBuilder();

        for (Cdn cdn : cdnList) {
            cdnNameList.append(cdn.getCdn());
            cdnNameList.append(",");
        }

        // The trailing "all" names the total that every other per-CDN column appends last, keeping
        // positions aligned.
        cdnNameList.append("all");


        return cdnNameList.toString();
    }

    @Override
    public String getCdnSwitches() {
        List<Cdn> cdnList = getVideoPlayer().getCdnList();
        StringBuilder cdnSwitches = new StringBuilder();

        int switch_sum = 0;
        for (Cdn cdn : cdnList) {
            int switch_count = cdn.getSwitchCount();
            cdnSwitches.append(switch_count);
            cdnSwitches.append(",");
            switch_sum += switch_count;
        }

        cdnSwitches.append(switch_sum);
        return cdnSwitches.toString();
    }

    @Override
    public String getCurrentCdn() {
        // Returns an empty string when the player has no current CDN, so cdn is sent empty rather
        // than failing.
        if (getVideoPlayer().getCurrentCdn() != null) {
            return getVideoPlayer().getCurrentCdn().getCdn();
        }
        return "";
    }

    @Override
    public String getPlayingVideoFormat() {
        return getVideoPlayer().getPlayingVideoFormat();
    }

    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String getSteamUrl() {
        if (getVideoPlayer().getCurrentCdn() != null) {
            return getVideoPlayer().getCurrentCdn().getUrl();
        }
        return "";
    }

    @Override
    public int getSummaryWatchTime() {
        return getVideoPlayer().getSummaryWatchTime();
    }

    @Override
    public int getTimeFromStartWatching() {
        return getVideoPlayer().getTimeFromStartWatching();
    }

    @Override
    public int getVideoId() {
        return getVideoPlayer().getVideoId();
    }

    @Override
    public String getVideoType() {
        return getVideoPlayer().getVideoType();
    }

    @Override
    public void trackEvent() {
        Loggi.i("RtTracker", "call startSession videoId=" + getVideoId() + " videoType=" + getVideoType());
        // Parameters are appended in a fixed order; only the stream URL is percent-encoded, since
        // it can hold characters such as ? and & that would split the query, while the comma lists
        // and other values go in as they are.
        String trackUrl = new StringBuilder(getServerUrl())
                .append("?")
                .append("v=").append(3) //Версия протокола
                .append("&")
                .append("id=").append(userId) //Идентификатор пользователя
                .append("&")
                .append("on=").append(getSummaryWatchTime()) //Время онлайн
                .append("&")
                .append("up=").append(getTimeFromStartWatching())
                .append("&")
                .append("ct=").append(getVideoType()) //тип контента
                .append("&")
                .append("cn=").append(Uri.encode(getSteamUrl())) //URL потока
                .append("&")
                .append("tc=").append(getCurrentTimeInUnixTimeStamp()) //Локальное время
                .append("&")
                .append("p2p=").append(0) //P2P
                .append("&")
                .append("cdn=").append(getCurrentCdn()) //текущий CDN
                .append("&")
                .append("cdns=").append(getCdnList()) //Список CDN
                .append("&")
                .append("buf=").append(getCdnBufferings()) //Буферизация
                .append("&")
                .append("sw=").append(getCdnSwitches()) //Переключение
                .append("&")
                .append("bw=").append(getCdnBandwidth()) //Пропускная способность
                .append("&")
                .append("err=").append(getCdnError()) //Ошибки
                .append("&")
                .append("f=").append(streamKey) //идентификатор канала + устройство
                .append("&")
                .append("cbr=").append(getBitrate()) //Битрейт
                .append("&")
                .append("st=").append(getPlayingVideoFormat()) //Формат плеера
                .append("&")
                .append("dv=").append(deviceType) // тип девайса
                .append("&")
                .append("stime=").append(getTimeFromLastStatisticSend()) //время от последней отправки статистики
                .toString();
        // The time is updated only after handing off the URL, so the stime in this request still
        // measures from the previous send.
        sendTrackingUrl(trackUrl);
        updateLastSentTime();
    }
}
