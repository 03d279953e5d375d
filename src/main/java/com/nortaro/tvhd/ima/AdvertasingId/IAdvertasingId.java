/*
 * Receives the resolved advertising ID from AdvertasingId's finished task.
 */
package com.nortaro.tvhd.ima.AdvertasingId;

public interface IAdvertasingId {

    void onSuccess(String ads_id);
}
