package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;

/**
 * Implementations decide how to handle each error code and message.
 */
public interface ValvoroTVPlayerErrorHandler {

    /**
     * Override handleError if you need custom error handling.
     */
    void handleError(ErrorCodeType playerError, String message);
}
