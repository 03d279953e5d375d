/*
 * Gives the element at an index, or null at or past the end.
 */
package com.nortaro.onto.extension

import com.google.gson.JsonArray
import com.google.gson.JsonElement

fun JsonArray.getOrNull(index: Int): JsonElement? = if(index < size()) get(index) else null
