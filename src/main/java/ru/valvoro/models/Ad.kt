/*
 * Models VAST ads as a sealed Ad with two variants. Wrapper points to another VAST document
 * through its reference URI, and InLine carries the ad itself. createFromXml picks the variant
 * from the child element of an Ad node and fills the impression, error, creative and extension
 * lists from it. createFromAd builds an InLine from the ads SDK's VideoAd and MediaFile.
 * plusAssign folds a Wrapper's tracking data into another ad in place.
 */
package ru.valvoro.models

import com.yandex.mobile.ads.instream.model.MediaFile
import com.yandex.mobile.ads.video.models.ad.VideoAd
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath
import java.util.UUID

/**
 * The impression, errors, extensions and unwrappedLinks lists are mutable, and uuid is a var, so
 * plusAssign can merge a wrapper into an existing ad.
 */
sealed class Ad(val ID: String?,
                val adSystem: String?,
                val impression: MutableList<String>,
                val errors: MutableList<String>,
                val creatives: List<Creative>,
                val extensions: MutableList<Extension>,
                var uuid: String,
                val unwrappedLinks: MutableList<String>) {

    /**
     * Read-only alias of ID; it is null for an XML-built ad whose node had no id attribute.
     */
    val id get() = ID

    /**
     * Appends the wrapper's impression, error and extension entries, keeping duplicates. It then
     * applies only the wrapper's first linear creative, via +=, to every linear creative of this
     * ad. For example, two linear creatives here and three in the wrapper means the wrapper's
     * first is applied to both.
     */
    operator fun plusAssign(ad: Wrapper) {
        this.impression.addAll(ad.impression)
        this.errors.addAll(ad.errors)
        this.extensions.addAll(ad.extensions)

        val creativesLinear = this.creatives.filterIsInstance<Creative.Linear>()
        creativesLinear.forEach {
            // return@forEach skips only the current iteration, so a wrapper without linear
            // creatives leaves this ad's creatives unchanged.
            val f = ad.creatives.filterIsInstance<Creative.Linear>().firstOrNull() ?: return@forEach
            it += f
        }
        // After several merges, unwrappedLinks lists every wrapper URI in merge order, and uuid is
        // the last merged wrapper's.
        this.unwrappedLinks += ad.referenceUri
        this.uuid = ad.uuid
    }

    /**
     * Its referenceUri comes from VASTAdTagURI and is required for one to be built from XML.
     */
    class Wrapper(ID: String?,
                  adSystem: String?,
                  impression: MutableList<String>,
                  errors: MutableList<String>,
                  creatives: List<Creative>,
                  extensions: MutableList<Extension>,
                  uuid: String,
                  unwrappedLinks: MutableList<String>,
                  val referenceUri: String)
        : Ad(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks)

    /**
     * A self-contained ad with an optional title and description; createFromAd produces only this
     * variant.
     */
    class InLine(ID: String?,
                 adSystem: String?,
                 impression: MutableList<String>,
                 errors: MutableList<String>,
                 creatives: List<Creative>,
                 extensions: MutableList<Extension>,
                 uuid: String,
                 unwrappedLinks: MutableList<String>,
                 val adTitle: String?,
                 val description: String?)
        : Ad(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks)

    companion object {

        /**
         * Wrapper is checked before InLine, so a node with both children becomes a Wrapper, and a
         * node with neither yields null. Every parse assigns a new random uuid.
         */
        fun createFromXml(node: Node): Ad? {
            val isWrapper = node.atXPath("Wrapper")
            val isInLine = node.atXPath("InLine")
            if (isWrapper != null) {
                val id = node.atXPath("@id")?.text()
                val adSystem = isWrapper.atXPath("AdSystem")?.text()
                // Impression URLs are trimmed, and blank ones are dropped.
                val impression: MutableList<String> = mutableListOf<String>()
                        .apply { addAll(
                                isWrapper.xpath("Impression").map { it.text()?.trim() }
                                        .filterNotNull()
                                        .filter { !it.isBlank() }
                                )
                        }
                // Error entries come from NoBannerError elements and are trimmed, but only missing
                // text is filtered, so an empty element still adds an empty string.
                val errors: MutableList<String> = mutableListOf<String>()
                        .apply { addAll(
                                isWrapper.xpath("NoBannerError").map { it.text()?.trim() }
                                        .filterNotNull()
                                )
                        }
                // Creative nodes for which Creative.createFromXml returns null are skipped;
                // extensions below are filtered the same way.
                val creatives = mutableListOf<Creative>().apply {
                    addAll(
                            isWrapper.xpath("Creatives/Creative").mapNotNull { Creative.createFromXml(it) }
                    )
                }
                val extensions: MutableList<Extension> = mutableListOf()
                val uuid = UUID.randomUUID().toString()
                val unwrappedLinks = mutableListOf<String>()

                extensions.addAll(isWrapper.xpath("Extensions/Extension").mapNotNull {
                    Extension.createFromXml(
                            it
                    )
                })

                // A Wrapper without VASTAdTagURI returns null.
                val referenceUri = isWrapper.atXPath("VASTAdTagURI")?.text() ?: return null

                return Wrapper(id, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks, referenceUri)
            } else if (isInLine != null) {
                val id = node.atXPath("@id")?.text()
                val adSystem = isInLine.atXPath("AdSystem")?.text()
                val impression: MutableList<String> = mutableListOf<String>()
                        .apply { addAll(
                                isInLine.xpath("Impression").map { it.text()?.trim() }
                                        .filterNotNull()
                                        .filter { !it.isBlank() }
                        )
                        }
                val errors: MutableList<String> = mutableListOf<String>()
                        .apply { addAll(
                                isInLine.xpath("NoBannerError").map { it.text()?.trim() }
                                        .filterNotNull()
                        )
                        }
                val creatives = mutableListOf<Creative>().apply {
                    addAll(
                            isInLine.xpath("Creatives/Creative").mapNotNull { Creative.createFromXml(it) }
                    )
                }
                val extensions: MutableList<Extension> = mutableListOf()
                val uuid = UUID.randomUUID().toString()
                val unwrappedLinks = mutableListOf<String>()


                extensions.addAll(isInLine.xpath("Extensions/Extension").mapNotNull {
                    Extension.createFromXml(
                            it
                    )
                })

                // A missing AdTitle or Description gives null rather than failing the parse.
                val adTitle = isInLine.atXPath("AdTitle")?.text()
                val description = isInLine.atXPath("Description")?.text()
                return InLine(id, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks, adTitle, description)
            }

            return null
        }

        /**
         * id and uuid are two separate random UUIDs, whereas XML parsing takes id from the
         * document. Impressions and errors are copied from the "impression" and "error" tracking
         * event lists, and a missing key leaves the list empty.
         */
        fun createFromAd(ad: VideoAd, mediaFile: MediaFile): InLine {
            val id = UUID.randomUUID().toString()
            val adTitle = ad.adTitle
            val description = ad.description
            val adSystem = ad.adSystem
            val impression: MutableList<String> = mutableListOf()
            var errors: MutableList<String> = mutableListOf()
            val uuid = UUID.randomUUID().toString()

            ad.trackingEvents["impression"]?.forEach {
                impression.add(it)
            }

            ad.trackingEvents["error"]?.forEach {
                errors.add(it)
            }

            // Creatives that createFromCreative maps to null are dropped, and the extensions come
            // only from the media file.
            val creatives: MutableList<Creative> = ad.creatives.mapNotNull { Creative.createFromCreative(it) }.toMutableList()
            val extensions: MutableList<Extension> = Extension.createFromMediaFile(mediaFile)
            val unwrappedLinks = mutableListOf<String>()

            return InLine(id, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks, adTitle, description)
        }

    }

}
