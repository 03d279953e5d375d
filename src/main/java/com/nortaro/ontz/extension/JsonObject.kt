/*
 * Returns the value of the first listed key the object has, else null.
 */
package com.nortaro.ontz.extension

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonObject.getAny(vararg keys: String): JsonElement? =
    keys.firstOrNull { has(it) }?.let { get(it) }
