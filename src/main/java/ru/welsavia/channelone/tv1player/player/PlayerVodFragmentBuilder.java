/*
 * Fills the inherited argument bundle for a video-on-demand player fragment with the content type,
 * a playlist and a start position, plus an optional custom controls layout resource.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;

public class PlayerVodFragmentBuilder extends PlayerFragmentBuilder {

    public void addCustomControlsResource(Integer resource) {
        if (bundle != null) {
            bundle.putInt("arg_res_vod_controls", resource);
        }
    }

    public void buildBasePlayerFragment(ContentType contentType, ArrayList<PlayListItem> playList, int indexOfVideo) {
        bundle.putSerializable("arg_content_type", contentType);
        bundle.putSerializable("arg_vod_video_play_list", playList);
        // indexOfVideo is stored as the starting position within playList, so 0 starts playback at
        // the first item.
        bundle.putInt("arg_vod_video_play_list_position", indexOfVideo);
    }
}
