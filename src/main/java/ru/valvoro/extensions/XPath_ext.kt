/*
 * DOM helpers that query nodes with one shared XPath instance and read node content as text,
 * numbers or booleans.
 */
package ru.valvoro.extensions

import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

import org.w3c.dom.Node
import org.w3c.dom.NodeList

private val xPath: XPath = XPathFactory.newInstance().newXPath()

fun Node.xpath(xpath: String) : List<Node> {
    // A null NodeList becomes an empty list, so callers never handle null.
    val nodeList = xPath.evaluate(xpath, this, XPathConstants.NODESET) as NodeList?
    return nodeList?.let { (0 until it.length).map { nodeList.item(it) } } ?: emptyList()
}

internal fun Node.atXPath(xpath: String): Node? = xpath(xpath).firstOrNull()

internal fun Node.text(): String? = this.textContent

internal fun Node.getNumber(): Double? {
    return this.text()?.toDoubleOrNull()
}

internal fun Node.getBool(): Boolean? {
    // Reads nodeValue, not textContent; element nodes have no nodeValue and give null, as does any
    // value outside the six listed.
    return when (this.nodeValue) {
        "1", "yes", "true" -> true
        "0", "no", "false" -> false
        else -> null
    }
}
