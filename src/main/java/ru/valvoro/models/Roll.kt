/*
 * Mutable data holder for a list of URLs and an optional promo URL.
 */
package ru.valvoro.models

data class Roll(var urls: List<String>, var promo: String? = null)
