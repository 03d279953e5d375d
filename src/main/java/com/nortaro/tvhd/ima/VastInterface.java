/*
 * Receives VastLoader's outcome for a block ID: the loaded ads manager with its view, or an error.
 */
package com.nortaro.tvhd.ima;

import com.nortaro.tvhd.ima.vast.VastView;
import com.google.ads.interactivemedia.v3.api.AdsManager;

public interface VastInterface {

    void vastLoadedSuccess(VastView vastView, AdsManager adsManager, String vast_block_id);

    void vastLoadedError(String vast_block_id);
}
