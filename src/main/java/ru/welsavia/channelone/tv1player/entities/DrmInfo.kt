/*
 * Immutable DRM settings: scheme UUID, license URL, key request properties and a multi-session
 * flag.
 */
package ru.welsavia.channelone.tv1player.entities

import java.util.UUID

class DrmInfo(
        val drmSchemeUuid: UUID,
        val drmLicenseUrl: String,
        val drmKeyRequestProperties: Array<String>,
        val isDrmMultiSession: Boolean
)
