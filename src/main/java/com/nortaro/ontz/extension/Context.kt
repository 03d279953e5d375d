/*
 * Resolves a resource name to its id, drawable by default; 0 if missing.
 */
package com.nortaro.ontz.extension

import android.content.Context

fun Context.getId(name: String, type: String = "drawable") =
    resources.getIdentifier(name, type, packageName)
