/*
 * Fetches a bidding token from the Bigo SDK for the mediation layer, initializing the SDK first
 * when needed. loadBidderToken parses identifiers from the server extras, then either reads the
 * token at once or starts initialization with the parsed app id and reads the token in the
 * completion callback. Each path ends in a listener call, and any exception becomes a failure
 * whose message is the thrown message appended to a fixed prefix.
 */
package com.yandex.mobile.ads.mediation.base

import android.content.Context
import sg.bigo.ads.BigoAdSdk

public class BigoAdsBidderTokenLoader(
    private val initializer: BigoAdsInitializer,
    private val dataParserFactory: BigoAdsMediationDataParser.Factory
) : MediatedBidderTokenLoader {

    override fun loadBidderToken(
        context: Context,
        extras: Map<String, String>,
        listener: MediatedBidderTokenLoadListener
    ) {
        val dataParser = dataParserFactory.create(serverExtras = extras)

        try {
            val identifiers = dataParser.parseBigoAdsIdentifiers()
            val appId = identifiers?.appId

            // An SDK that is already initialized needs no app id, so the token is read even when
            // the extras lack identifiers.
            if (initializer.isInitialized()) {
                provideTokenFromInitializedSdk(listener)
            } else if (appId != null) {
                initializer.initialize(context, appId) {
                    provideTokenFromInitializedSdk(listener)
                }
            } else {
                // The SDK is not initialized and there is no app id to initialize it with, so the
                // request cannot proceed.
                listener.onBidderTokenFailedToLoad(ERROR_INVALID_REQUEST_PARAMETERS)
            }
        } catch (throwable: Throwable) {
            listener.onBidderTokenFailedToLoad(ERROR_BIDDER_TOKEN_LOADING + throwable.message)
        }
    }

    private fun provideTokenFromInitializedSdk(
        listener: MediatedBidderTokenLoadListener
    ) {
        try {
            val token = BigoAdSdk.getBidderToken()

            if (token != null) {
                listener.onBidderTokenLoaded(token)
            } else {
                // A null token is reported as an initialization failure rather than as an empty
                // token.
                listener.onBidderTokenFailedToLoad(ERROR_SDK_IS_NOT_INITIALIZED)
            }
        } catch (throwable: Throwable) {
            listener.onBidderTokenFailedToLoad(ERROR_BIDDER_TOKEN_LOADING + throwable.message)
        }
    }

    public companion object {
        private const val ERROR_BIDDER_TOKEN_LOADING = "Failed to load bidder token: "
        private const val ERROR_SDK_IS_NOT_INITIALIZED = "Failed to initialize Bigo SDK"
        private const val ERROR_INVALID_REQUEST_PARAMETERS = "Invalid token request parameters"
    }
}
