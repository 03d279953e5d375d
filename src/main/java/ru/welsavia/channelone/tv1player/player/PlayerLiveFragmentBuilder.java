/*
 * Adds live-stream options to the inherited Bundle: a custom controls layout resource and a remote
 * config URL. Both must be set before getResult builds the fragment.
 */
package ru.welsavia.channelone.tv1player.player;

public class PlayerLiveFragmentBuilder extends PlayerFragmentBuilder {

    public void addCustomControlsResource(Integer customPanelRes) {
        if (bundle != null) {
            bundle.putInt("arg_res_live_stream_controls", customPanelRes);
        }
    }

    public void buildWithRemoteConfig(String remoteConfigUrl) {
        bundle.putString("arg_remote_config_url", remoteConfigUrl);
    }
}
