package ru.valvoro.models

class SirenPlaylistItem(
    val midrolls: SirenPlaylistRoll?,
    val contentrolls: SirenPlaylistRoll?,
    streams: List<SirenStream>? = null
) {
    /**
     * A null or omitted streams argument becomes an empty list, so this property is never null.
     */
    val streams: List<SirenStream> = streams ?: emptyList()
}
