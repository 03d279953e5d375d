/*
 * Models ad extensions as small typed values. They are created either from an XML node whose type
 * attribute selects the kind, or from an SDK media file's skip settings. Times are held in
 * seconds, flags as booleans and links as parsed Uris.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.ctc_android_adsdk.view.decodeHtmlEntities
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

abstract class Extension {

    class StartTime(
        val value: Double
    ) : Extension()

    class SkipTime(
        val value: Double
    ) : Extension()

    class SkipTime2(
        val value: Double
    ) : Extension()

    class LinkTxt(
        val value: String
    ) : Extension()

    class IsClickable(
        val value: Boolean
    ) : Extension()

    /**
     * The Uri defaults to null, which is how createFromMediaFile marks a skippable file without a
     * link.
     */
    class SkipAd(
        val value: Uri? = null
    ) : Extension()

    class AddClick(
        val value: Uri
    ) : Extension()

    class FiveSecondPoint(
        val value: Uri
    ) : Extension()

    class Exclusive(
        val value: Boolean
    ) : Extension()

    class CloseAct(
        val value: Boolean
    ) : Extension()

    class AdTitle(
        val value: String
    ) : Extension()

    class CustomTracking(
        val value: Uri
    ) : Extension()

    companion object {
        fun createFromXml(node: Node): Extension? {
            // A missing type attribute or a node with no child both yield null before any value is
            // parsed.
            val type = node.atXPath("@type")?.text()?.trim() ?: return null
            val firstChild = node.firstChild ?: return null
            // Only the first child node's text is used, trimmed; a null text becomes an empty
            // string.
            val text = firstChild.text()?.trim() ?: ""

            // Type names match exactly and by case, so "adTitle" falls through to null; empty or
            // unparsable time values become 0.0.
            return when (type) {
                "skipTime" -> SkipTime(text.timeInterval() ?: 0.0)
                "skipTime2" -> SkipTime2(text.timeInterval() ?: 0.0)
                "linkTxt" -> LinkTxt(text.decodeHtmlEntities())
                "fiveSecondPoint" -> FiveSecondPoint(Uri.parse(text))
                "isClickable" -> IsClickable(text.toBool())
                "skipAd" -> SkipAd(Uri.parse(text))
                "addClick" -> AddClick(Uri.parse(text))
                "startTime" -> StartTime(text.timeInterval() ?: 0.0)
                "exclusive" -> Exclusive(text.toBool())
                "closeAct" -> CloseAct(text.toBool())
                "AdTitle" -> AdTitle(text.decodeHtmlEntities())
                "CustomTracking" -> CustomTracking(Uri.parse(text))
                else -> null
            }
        }

        fun createFromMediaFile(mediaFile: com.yandex.mobile.ads.instream.model.MediaFile): MutableList<Extension> {
            val result = mutableListOf<Extension>()
            if (mediaFile.skipInfo.isSkippable) {
                result.add(SkipAd())
            }
            // skipOffset is in milliseconds and only positive values add a SkipTime, e.g. 5000
            // becomes 5.0 seconds; a file yields zero, one or two extensions.
            if (mediaFile.skipInfo.skipOffset > 0) {
                result.add(SkipTime(mediaFile.skipInfo.skipOffset / 1000.0))
            }
            return result
        }
    }
}
