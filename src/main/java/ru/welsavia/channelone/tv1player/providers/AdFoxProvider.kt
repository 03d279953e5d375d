/*
 * Fetches an identifier from a configured URL at most once and keeps it in private shared
 * preferences under "lpdid", so later reads need no network. updateLpdid sends a request only
 * while nothing is stored: it rewrites the URL, calls a Retrofit GET, and saves the response's
 * value field. getLpdid only reads storage, so it returns null until an update has succeeded.
 */
package ru.welsavia.channelone.tv1player.providers

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

import ru.welsavia.channelone.tv1player.api.entries.Lpdid
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.await

object AdFoxProvider {

    private const val LOG_TAG_ADFOX = "ADFOX_PROVIDER"

    fun getLpdid(context: Context): String? {
        return getLpdidFromStorage(context)
    }

    private fun putLpdidToStorage(context: Context, lpdid: String) {
        context.getSharedPreferences("adfox_prefs", Context.MODE_PRIVATE)
                .edit().putString("lpdid", lpdid).apply()
    }

    private fun getLpdidFromStorage(context: Context): String? {
        return context.getSharedPreferences("adfox_prefs", Context.MODE_PRIVATE).getString("lpdid", null)
    }

    suspend fun updateLpdid(context: Context, lpdidUrl: String?, retrofit: Retrofit) {
        if (getLpdidFromStorage(context) == null) {
            withContext(Dispatchers.IO) {
                if (lpdidUrl.isNullOrEmpty()) {
                    return@withContext
                }

                val adApi = retrofit.create(AdApi::class.java)

                try {
                    // A null result or null value ends the block without saving, so a later update
                    // tries again; any exception is logged and not rethrown.
                    val lpdid = adApi.getLpdid(buildLpdidRequestUrl(lpdidUrl)).await()?.value ?: return@withContext
                    putLpdidToStorage(context, lpdid)
                } catch (e: Exception) {
                    Loggi.e(LOG_TAG_ADFOX, e)
                }
            }
        }
    }

    private fun buildLpdidRequestUrl(lpdidUrl: String): String {
        // Turns t=xml into t=json where it follows ?, & or a literal | (all three sit in the
        // character class). It then fills every {{rand}}, matched case-insensitively, with one
        // random number drawn once; for example a?t=xml&r={{rand}} becomes a?t=json&r= followed by
        // that number.
        return lpdidUrl.replace("([?|&])t=xml".toRegex(), "$1t=json")
                .replace("{{rand}}", Mustache.getRandomU32Int().toString(), true)
    }

    private interface AdApi {
        @GET
        fun getLpdid(@Url url: String): Call<Lpdid>
    }
}
