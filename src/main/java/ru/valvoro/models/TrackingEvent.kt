package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

class TrackingEvent(var type: EventType?, var trackUrl: String?) {
    /**
     * Constants are looked up by exact name through valueOf, so renaming one breaks parsing of
     * that event.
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
            return TrackingEvent(event?.let { EventType.valueOf(it) }, trackUrl)
        }

        fun createFromXml(node: Node): TrackingEvent {
            val trackUrl: String = node.text()?.trim() ?: ""
            val type: EventType? =
                node.atXPath("@event")?.text()?.let { EventType.valueOf(it) }
            return TrackingEvent(type, trackUrl)
        }
    }
}
