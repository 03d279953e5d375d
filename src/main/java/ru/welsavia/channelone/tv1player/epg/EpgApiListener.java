/*
 * Receives failures from EPG API calls: HTTP error codes with a message, and responses that could
 * not be parsed.
 */
package ru.welsavia.channelone.tv1player.epg;

public interface EpgApiListener {

    void onEpgApiRequestHttpErrorCode(int httpErrorCode, String message, Throwable e);

    void onEpgApiParseResponseError(String debugInfo, Throwable e);
}
