/*
 * Receives non-fatal errors from secondary API requests, keyed by request URL; Empty ignores both
 * kinds for callers that need no reporting.
 */
package ru.welsavia.channelone.tv1player.api

interface SecondaryApiErrorListener {

    fun onParseResponseError(apiUrl: String, e: Throwable?)
    fun onRequestHttpErrorCode(responseCode: Int, apiUrl: String, e: Throwable?)

    object Empty : SecondaryApiErrorListener {
        override fun onParseResponseError(apiUrl: String, e: Throwable?) {}
        override fun onRequestHttpErrorCode(responseCode: Int, apiUrl: String, e: Throwable?) {}
    }
}
