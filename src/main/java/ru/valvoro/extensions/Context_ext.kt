package ru.valvoro.extensions

import android.content.Context

/** Pixels to density-independent pixels. */
fun Context.px2Dp(px: Int): Float = px / resources.displayMetrics.density
