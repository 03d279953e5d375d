package com.nortaro.ontz;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;

/**
 * Picks a quality from the list. The first match in list order wins and returns; if nothing
 * matches, no quality is set and the player keeps its default.
 */
class MainActivity$6 implements VideoPlayer.OnFetchAvailableQualitiesListener {
    final MainActivity activity;

    MainActivity$6(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFetchAvailableQualities(List<Quality> qualities) {            //событие возникает когда загрузился список доступных качеств
        // These five channels are matched by exact name; any other name skips the high-bitrate
        // step.
        if (activity.currentChannel.getName().equals("Россия 1 HD")
                || activity.currentChannel.getName().equals("СТС HD")
                || activity.currentChannel.getName().equals("Рен ТВ HD")
                || activity.currentChannel.getName().equals("ТНТ HD")
                || activity.currentChannel.getName().equals("Мир HD")) {                       //если это канал высокой четкости, то
            for (Quality q : qualities) {
                // For example, 3,000,000 is chosen. If no entry exceeds 2.5 Mbit/s, the
                // qualityOfStreams rules below still apply.
                if (q.getBitrate() > 2500000) {
                    activity.appendLog("выбор качества:" + q.getBitrate());
                    activity.valvoroPlayerFragment.setQuality(q);
                    return;
                }
            }
        }
        // 0 and 1 share a band; both bounds are exclusive, so exactly 2,000,000 is not chosen.
        if (activity.qualityOfStreams == 0 || activity.qualityOfStreams == 1) {
            for (Quality q : qualities) {
                if (q.getBitrate() > 1200000 && q.getBitrate() < 2000000) {                 //выберем качество выше 1.2Mbit/s и ниже 2Mbit/s
                    activity.appendLog("выбор качества:" + q.getBitrate());
                    activity.valvoroPlayerFragment.setQuality(q);
                    return;
                }
            }
        }
        // qualityOfStreams 3 or any other value matches no branch and leaves quality unchanged.
        if (activity.qualityOfStreams == 2) {                                  // низкое качество
            for (Quality q : qualities) {
                if (q.getBitrate() > 500000 && q.getBitrate() < 900000) {       // выберем качество выше 500 Кбит/с и ниже 900 Кбит/с
                    activity.appendLog("выбор качества:" + q.getBitrate());
                    activity.valvoroPlayerFragment.setQuality(q);
                    return;
                }
            }
        }
    }
}
