/*
 * An ad point: a position, a roll type defaulting to midroll and optional placeholders.
 */
package ru.valvoro.models

class AdvPoint(
        var point: Double = 0.0,
        var type: RollType = RollType.midroll,
        var placeholders: Placeholder? = null
)
