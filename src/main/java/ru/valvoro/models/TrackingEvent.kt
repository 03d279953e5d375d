package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

class TrackingEvent(var type: EventType?, var trackUrl: String?) {
    /**
     * Constants are looked up by exact name, so renaming one breaks parsing of that event; a name
     * that none has gives a null type.
     */
    enum class EventType {
        creativeView,
        start,
        first,
        firstQuartile,
        midpoint,
        thirdQuartile,
        complete,
        mute, unmute, pause, rewind, resume, fullscreen, expand, collapse, acceptInvitation, acceptInvitationLinear, close, skip, progress, closeLinear, exitFullscreen, clickTracking
    }

    companion object {
        fun createFromSet(event: String?, trackUrl: String?): TrackingEvent {
            return TrackingEvent(event?.let { name -> EventType.values().firstOrNull { it.name == name } }, trackUrl)
        }

        fun createFromXml(node: Node): TrackingEvent {
            val trackUrl: String = node.text()?.trim() ?: ""
            val type: EventType? =
                node.atXPath("@event")?.text()?.let { name -> EventType.values().firstOrNull { it.name == name } }
            return TrackingEvent(type, trackUrl)
        }
    }
}
