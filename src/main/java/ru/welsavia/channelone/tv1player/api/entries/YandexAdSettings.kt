/*
 * Gson-bound Yandex ad settings: required page id, optional category id, and params as a map of
 * string-keyed maps.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class YandexAdSettings(
    @SerializedName("page_id")
    val pageId: String,
    @SerializedName("category_id")
    val categoryId: String?,
    @SerializedName("params")
    val params: HashMap<String, HashMap<String, String>>
)
