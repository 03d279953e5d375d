/*
 * Builds one ad media-file description, either from a VAST MediaFile XML element or from an SDK
 * media-file object, and sorts it into an AdMediaFileType by MIME type. Both factories test the
 * VIDEO, MRAID and VPAID MIME lists in that order, so a MIME type listed under more than one kind
 * takes the first match.
 */
package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.getBool
import ru.valvoro.extensions.getNumber
import ru.valvoro.extensions.text

class MediaFile (
    val ID: String,
    val url: String,
    val type: String,
    val width: Double,
    val height: Double,
    val bitrate: Double,
    val maintainAspectRatio: Boolean,
    val scalable: Boolean,
    val fileType: AdMediaFileType
) {
    companion object {
        fun createFromXml(node: Node): MediaFile {
            // A missing attribute becomes an empty string, 0.0 or false rather than null, so
            // callers can't tell an absent attribute from an explicit zero or false.
            val ID =  node.atXPath("@id")?.text() ?: ""
            // The URL is the element's text content, trimmed so that whitespace or newlines around
            // a CDATA section don't end up in it.
            val url = node.text()?.trim() ?: ""
            val type = node.atXPath("@type")?.nodeValue ?: ""
            val width = node.atXPath("@width")?.getNumber() ?: 0.0
            val height = node.atXPath("@height")?.getNumber() ?: 0.0
            val bitrate = node.atXPath("@bitrate")?.getNumber() ?: 0.0
            val maintainAspectRatio = node.atXPath("@maintainAspectRatio")?.getBool() ?: false
            val scalable = node.atXPath("@scalable")?.getBool() ?: false
            val apiFramework = node.atXPath("@apiFramework")?.text() ?: ""
            // This reads the same @type attribute as type and is used only for classification.
            val mimeType = node.atXPath("@type")?.nodeValue ?: ""
            val fileType = when {
                (AdMediaFileType.VIDEO.getMimeTypes().contains(mimeType)) -> {
                    AdMediaFileType.VIDEO
                }
                (AdMediaFileType.MRAID.getMimeTypes().contains(mimeType)) -> {
                    AdMediaFileType.MRAID
                }
                (AdMediaFileType.VPAID.getMimeTypes().contains(mimeType) && apiFramework == "VPAID") -> {
                    AdMediaFileType.VPAID
                }
                else -> {
                    AdMediaFileType.NOT_SUPPORTED
                }
            }
            return MediaFile(
                ID,
                url,
                type,
                width,
                height,
                bitrate,
                maintainAspectRatio,
                scalable,
                fileType,
            )
        }

        fun createFromMediaFile(mediaFile: com.yandex.mobile.ads.video.models.ad.MediaFile): MediaFile {
            // The SDK object has no aspect-ratio or scalable flags, so both are passed as false
            // below.
            val ID =  mediaFile.id ?: ""
            val url = mediaFile.uri
            val type = mediaFile.mimeType
            val width = mediaFile.width.toDouble()
            val height = mediaFile.height.toDouble()
            val bitrate = mediaFile.bitrate.toDouble()
            val fileType = when {
                (AdMediaFileType.VIDEO.getMimeTypes().contains(type)) -> {
                    AdMediaFileType.VIDEO
                }
                (AdMediaFileType.MRAID.getMimeTypes().contains(type)) -> {
                    AdMediaFileType.MRAID
                }
                (AdMediaFileType.VPAID.getMimeTypes().contains(type)) -> {
                    AdMediaFileType.VPAID
                }
                else -> {
                    AdMediaFileType.NOT_SUPPORTED
                }
            }
            return MediaFile(
                ID,
                url,
                type,
                width,
                height,
                bitrate,
                false,
                false,
                fileType,
            )
        }
    }


}
