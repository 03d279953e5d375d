/*
 * Turns a VAST click element into a click type and URI.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.text

class VideoClick(val type: ClickType, val clickUrl: Uri?) {
    enum class ClickType {
        through, tracking, custom
    }

    companion object {
        fun createFromXml(node: Node): VideoClick {
            val clickUrl: Uri = Uri.parse(node.text()?.trim())
            val type =
                ClickType.valueOf(node.nodeName.replace("Click", "").lowercase())

            return VideoClick(type, clickUrl)
        }

    }
}
