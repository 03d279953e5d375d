/*
 * Carries an HTTP status code; 404 and 504 get fixed messages, any other code a generic one.
 */
package ru.welsavia.channelone.tv1player.util

import java.net.HttpURLConnection

class HttpRequestException(val code: Int): Exception(
    code.let {
        when(code) {
            404 -> "Host not found"
            HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> "Request timeout"
            else -> "Http response has error $code"
        }
    }
)
