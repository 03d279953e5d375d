/*
 * Holds four buffer durations in milliseconds, with -1 meaning unset; the factory builds the
 * all-unset instance that hasNoProperties recognises, while isValid accepts only a fully set,
 * consistent configuration.
 */
package ru.welsavia.channelone.tv1player.player.model

data class LoadControlsProperties(
    val minBufferMs: Int,
    val maxBufferMs: Int,
    val bufferForPlaybackMs: Int,
    val bufferForPlaybackAfterRebufferMs: Int
) {
    /**
     * True only when all four are -1; a partly set instance is neither empty here nor valid in
     * isValid.
     */
    fun hasNoProperties(): Boolean {
        return minBufferMs == -1
                && maxBufferMs == -1
                && bufferForPlaybackMs == -1
                && bufferForPlaybackAfterRebufferMs == -1
    }

    /**
     * Каждое значение должно быть задано и не меньше своего минимума, а maxBuffer не меньше minBuffer.
     */
    fun isValid(): Boolean {
        val minBuffer: Int = minBufferMs
        val maxBuffer: Int = maxBufferMs

        val bufferForPlayback: Int = bufferForPlaybackMs
        val bufferForPlaybackAfterRebuffer: Int = bufferForPlaybackAfterRebufferMs
        // Example: (4000, 5000, 1500, 3000) passes, but (6000, 5000, 1500, 3000) fails on
        // maxBuffer >= minBuffer; each -1 check is already implied by its minimum.
        return bufferForPlaybackAfterRebuffer != -1 && bufferForPlaybackAfterRebuffer >= 3000
                && (maxBuffer != -1 && maxBuffer >= 5000
                && (minBuffer != -1 && minBuffer >= 4000
                && (bufferForPlayback != -1 && bufferForPlayback >= 1500)))
                && maxBuffer >= minBuffer
    }

    companion object {
        fun createNoPropertiesLoadControl(): LoadControlsProperties {
            return LoadControlsProperties(-1, -1, -1, -1)
        }
    }
}
