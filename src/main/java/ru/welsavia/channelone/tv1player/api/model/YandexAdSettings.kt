/*
 * Carries ad settings from JSON: a page id, an optional category id and a two-level string map of
 * params.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class YandexAdSettings(
    @SerializedName("page_id") val pageId: String,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("params") val params: HashMap<String, HashMap<String, String>>,
)
