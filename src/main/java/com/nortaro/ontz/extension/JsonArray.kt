/*
 * Index lookup that yields null past the end instead of throwing.
 */
package com.nortaro.ontz.extension

import com.google.gson.JsonArray
import com.google.gson.JsonElement

fun JsonArray.getOrNull(i: Int) = if (i < size()) get(i) else null
