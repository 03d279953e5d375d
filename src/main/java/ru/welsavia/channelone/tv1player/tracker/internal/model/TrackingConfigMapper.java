/*
 * Converts a Tracking config into TrackingInfo: each event URL list is stripped of null and empty
 * entries, and both heartbeat periods are turned from seconds into milliseconds. A null config or
 * null events map to the Companion's empty EventsInfo, and a null config also gives -1 for both
 * periods. The static mapConfigToInfo goes through the singleton INSTANCE, which holds no state.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.channelone.tv1player.api.entries.Events;
import ru.welsavia.channelone.tv1player.api.entries.Tracking;

public final class TrackingConfigMapper {
    public static final TrackingConfigMapper INSTANCE = new TrackingConfigMapper();

    private TrackingConfigMapper() {
    }

    public static final TrackingInfo mapConfigToInfo(Tracking trackingConfig) {
        return trackingConfig == null ? new TrackingInfo(EventsInfo.Companion.createEmptyEventsInfo(), -1, -1)
                : new TrackingInfo(
                INSTANCE.mapEvents(trackingConfig.getEvents()),
                INSTANCE.mapPeriod(trackingConfig.getHeartbeatPeriodSec()),
                INSTANCE.mapPeriod(trackingConfig.getHeartbeatTnsPeriodSec())
        );
    }

    /**
     * Zero or negative periods become -1; positive ones are multiplied in long arithmetic, so 30
     * gives 30000 and a large int cannot overflow.
     */
    public final long mapPeriod(int heartBeatPeriodSec) {
        return heartBeatPeriodSec <= 0 ? -1 : (heartBeatPeriodSec * 1000L);
    }

    public final EventsInfo mapEvents(Events events) {
        // Arguments are matched to EventsInfo's constructor by position, so reordering them would
        // attach URLs to the wrong event.
        return events == null ? EventsInfo.Companion.createEmptyEventsInfo() : new EventsInfo(
                normalizeUrls(events.getAdsError()),
                normalizeUrls(events.getAdvertClick()),
                normalizeUrls(events.getAdBlockEnd()),
                normalizeUrls(events.getAdBlockSkip()),
                normalizeUrls(events.getCreativeEnd()),
                normalizeUrls(events.getAdRequestNoWrapper()),
                normalizeUrls(events.getContentEnd()),
                normalizeUrls(events.getError()),
                normalizeUrls(events.getHeartbeat()),
                normalizeUrls(events.getHeartbeatTns()),
                normalizeUrls(events.getInitComplete()),
                normalizeUrls(events.getPauseEnd()),
                normalizeUrls(events.getCreativeStart()),
                normalizeUrls(events.getBlackoutStart()),
                normalizeUrls(events.getFirstPlayOrAd()),
                normalizeUrls(events.getStreamFail()),
                normalizeUrls(events.getApiError())
        );
    }

    /**
     * Keeps non-null, non-empty URLs in their original order; duplicates are not removed.
     */
    public final List<String> normalizeUrls(List<String> urls) {
        List<String> normalizedList = new ArrayList<>();

        if (urls != null) {
            for (String url : urls) {
                if (url == null || (url.length() == 0)) continue;
                normalizedList.add(url);
            }
        }

        return normalizedList;
    }
}
