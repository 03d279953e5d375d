/*
 * An optional set of six roll kinds, each null unless supplied.
 */
package ru.valvoro.models

class Advertisement(
        var preRoll: Roll? = null,
        var pauseRoll: Roll? = null,
        var postRoll: Roll? = null,
        var midRoll: Roll? = null,
        var prePauseRoll: Roll? = null,
        var contentRoll: Roll? = null
) {
}
