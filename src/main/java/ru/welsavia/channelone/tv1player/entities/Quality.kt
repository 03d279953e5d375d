/*
 * Describes a video quality level by height, width and bitrate. The High, Middle and Low
 * subclasses add no fields, and equality, hashing and text output use only those three numbers.
 */
package ru.welsavia.channelone.tv1player.entities

import java.io.Serializable

sealed class Quality(
        val height: Int,
        val width: Int,
        val bitrate: Int
) : Serializable {


    /**
     * The subclass is not compared, so High(720, 1280, 2000) equals Low(720, 1280, 2000), and
     * hashCode agrees with this.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is Quality) {
            return false
        }
        return height == other.height && width == other.width && bitrate == other.bitrate
    }

    override fun hashCode(): Int {
        var result = height
        result = 31 * result + width
        result = 31 * result + bitrate
        return result
    }

    override fun toString(): String {
        return "Quality{, height='$height', width='$width', bitrate='$bitrate'}"
    }

    class High(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)

    class Middle(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)

    class Low(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)
}
