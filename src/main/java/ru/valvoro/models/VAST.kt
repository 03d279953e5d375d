/*
 * Parses a VAST document string or element into a model holding the version, sequenced ads as
 * (sequence, ad) pairs and unsequenced ads as a separate list. Every Ad element goes through
 * Ad.createFromXml, and a third factory wraps SDK-provided ads with version 0.0 and no pods.
 */
package ru.valvoro.models

import java.io.IOException
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.getNumber
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

class VAST(val version: Double, val pods: List<Pair<String?, Ad?>>, val ads: List<Ad?>) {
    companion object {
        @Throws(IOException::class, SAXException::class, ParserConfigurationException::class)
        fun createFromXml(xmlString: String): VAST {
            val factory = DocumentBuilderFactory.newInstance()
            // External entities are not needed for VAST; some parsers don't support these features
            runCatching {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            }
            val builder = factory.newDocumentBuilder()
            val document = builder.parse(InputSource(StringReader(xmlString)))
            // Uses the document's root element.
            return createFromXml(document.documentElement)
        }

        fun createFromXml(xml: Node): VAST {
            // A missing version attribute gives 0.0.
            val version = xml.atXPath("@version")?.getNumber() ?: 0.0
            // The XPath is relative to the root element, so only its direct Ad children count. For
            // example, <Ad sequence="2"> lands in pods with the string "2", kept in document order
            // and not sorted.
            val pods = xml.xpath("Ad[@sequence]")
                .map { node ->
                    val ad = Ad.createFromXml(node)
                    Pair(node.atXPath("@sequence")?.text(), ad)
                }

            val ads = xml.xpath("Ad[not(@sequence)]").map { node-> Ad.createFromXml(node) }
            return VAST(version, pods, ads)
        }


        fun createFromVmap(adList: List<YandexAd>): VAST {
            return VAST(0.0, emptyList(), adList.map { Ad.createFromAd(it.videoAds, it.mediaFile) })
        }
    }
}
