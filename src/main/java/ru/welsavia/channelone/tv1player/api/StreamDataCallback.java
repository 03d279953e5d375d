/*
 * Callback contract with two notifications: one delivers a live-stream data source together with
 * orbit tracking data, the other delivers a single selected orbit.
 */
package ru.welsavia.channelone.tv1player.api;

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource;
import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData;
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo;

public interface StreamDataCallback {
    void collectStreamData(LiveStreamApiDataSource dataSource, OrbitTrackingData orbitTrackingData);

    void sendSelectedOrbit(OrbitInfo orbit);
}
