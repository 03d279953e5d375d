/*
 * String helpers that turn ad text values into seconds and booleans.
 */
@file:JvmName("ExtensionKt")

package ru.valvoro.models

// Parses "hh:mm:ss" (or a shorter "mm:ss" / "ss") into seconds.
fun String.timeInterval(): Double? {
    // Blank input gives null, while more than three parts or a non-numeric part gives 0.0;
    // "01:02:03.5" gives 3.5 + 2*60 + 1*3600 = 3723.5.
    if (isBlank()) return null
    val multipliers = arrayOf(1.0, 60.0, 3600.0)
    val components = split(":").toTypedArray().reversedArray()
    if (components.size > 3) return 0.0
    var result = 0.0
    for (index in components.indices) {
        try {
            result += components[index].toDouble() * multipliers[index]
        } catch (e: Exception) {
            e.printStackTrace()
            return 0.0
        }
    }
    return result
}

/**
 * Matching is exact and case-sensitive, so "True" and " 1" are false.
 */
fun String.toBool(): Boolean = this == "1" || this == "true" || this == "yes"
