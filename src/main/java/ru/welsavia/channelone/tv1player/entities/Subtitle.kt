/*
 * A subtitle entry with an optional track and label. Equality and hashing compare both fields,
 * with null matching null and hashing as 0, and an entry counts as valid only when its label is
 * set.
 */
package ru.welsavia.channelone.tv1player.entities

class Subtitle(
        var track: String?,
        var label: String?
) {

    override fun equals(that: Any?): Boolean {
        if (this === that) {
            return true
        }
        if (that !is Subtitle) {
            return false
        }
        if (this.track != that.track) {
            return false
        }
        return this.label == that.label
    }

    override fun hashCode(): Int {
        var result = this.track?.hashCode() ?: 0
        result = 31 * result + (this.label?.hashCode() ?: 0)
        return result
    }

    val isValid: Boolean
        get() = label != null

    override fun toString(): String {
        return "Subtitle(track=$track, label=$label)"
    }


}
