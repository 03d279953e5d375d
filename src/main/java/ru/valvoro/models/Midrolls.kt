/*
 * Midroll settings; of these, HssAdModel reads only maxMidrolls, which becomes the mid-roll limit
 * and defaults here to 0.
 */
package ru.valvoro.models

class Midrolls(
    var startTime       : Double?           = 0.0,
    var maxMidrolls     : Int?              = 0,
    var freqTime        : Double?           = 0.0,
    var freqPoints      : Double?           = 0.0,
    var skipAdv         : Double?           = 0.0,
    var points          : List<Double>?     = null
)
