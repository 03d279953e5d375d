package com.nortaro.onto.extension

import android.widget.EditText

/**
 * Returns the text, empty when null; error is reset when the predicate holds.
 */
fun EditText.checkIf(predicate: (String) -> Boolean, fail: (EditText) -> Unit): String {
    val str = text?.toString() ?: ""
    if (!predicate(str)) fail(this)
    else error = null
    return str
}
