/*
 * Looks up a resource id by name in this package, defaulting to drawables.
 */
package com.nortaro.onto.extension

import android.content.Context

fun Context.getId(name: String, type: String = "drawable"): Int =
    resources.getIdentifier(name, type, packageName)
