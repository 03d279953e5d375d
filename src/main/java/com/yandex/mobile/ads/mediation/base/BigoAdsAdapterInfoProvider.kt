/*
 * Builds the adapter description for mediation from a fixed adapter version, the network name
 * constant, and the SDK version taken from the injected provider.
 */
package com.yandex.mobile.ads.mediation.base

public class BigoAdsAdapterInfoProvider(
    private val versionProvider: BigoAdsVersionProvider = BigoAdsVersionProvider(),
) {
    public fun getAdapterInfo(): MediatedAdapterInfo = MediatedAdapterInfo.Builder()
        .setAdapterVersion("2.9.0.0")
        .setNetworkName(MEDIATION_NETWORK)
        .setNetworkSdkVersion(versionProvider.version)
        .build()

    public companion object {
        private const val MEDIATION_NETWORK = "bigoads"
    }
}
