/*
 * Returns the field's text after clearing its error, calling fail if predicate rejects it.
 */
package com.nortaro.ontz.extension

import android.widget.EditText

inline fun EditText.checkIf(predicate: (String) -> Boolean, crossinline fail: (EditText) -> Unit) =
    (text?.toString() ?: "").also { error = null }.also { if(!predicate(it)) fail(this) }
