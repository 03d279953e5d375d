/*
 * Decides which TV channels the user may watch from subscription bit flags. Each channel name is
 * matched against fixed regular expressions to get the flag values that unlock it. isActiveChannel
 * tests those values against the android bitmask, and getPurchaseToken looks them up in
 * purchaseTokens, which is keyed by the same values. clear resets the bitmasks and noAds but
 * leaves purchaseTokens as they are.
 */
package com.nortaro.tvhd

import android.util.SparseArray
import com.nortaro.ontz.Channel

class Sub {

    companion object {
        val sportRegex = "^(Матч! (Игра|Арена|Страна|Боец)|MMA-TV.com|Бокс ТВ)$".toRegex()
        val sport2Regex = "^(Матч! Боец|MMA-TV.com|Бокс ТВ)\$".toRegex()
        val sportHDRegex = "^(Матч(! Игра HD|! Арена HD| ТВ HD)|КХЛ HD)$".toRegex()
        val filmRegex = "^(Кино(премьера|хит|свидание|семья)|Мужское кино)$".toRegex()
        val film2Regex = "^(Кино(микс|комедия|серия|ужас)|(Наше новое|Родное|Индийское) кино)$".toRegex()
        val footballRegex = "^Матч! Футбол [123]( HD)?$".toRegex()
        val matchPremierRegex = "^Матч! Премьер( HD)?$".toRegex()
        val interestRegex = "^(RTG|365 дней ТВ|Авто плюс|Кухня ТВ|Ностальгия|Кто есть кто|Звезда плюс|Живи)$".toRegex()

        // Maps a channel name to the subscription bits that unlock it
        fun listFromName(name: String): List<Number> {
            // Order matters because the first match wins: every name sport2Regex accepts also
            // matches sportRegex, so checking it first gives those channels flags 1 and 16 instead
            // of just 1.
            for (regex in listOf(
                sport2Regex                         to listOf(1, 16),
                sportRegex                          to listOf(1),
                sportHDRegex                        to listOf(256),
                filmRegex                           to listOf(4096),
                film2Regex                          to listOf(65536),
                footballRegex                       to listOf(1048576),
                matchPremierRegex                   to listOf(16777216),
                interestRegex                       to listOf(268435456),
            )) {
                if (regex.first.matches(name)) {
                    return regex.second.map { it }
                }
            }

            // A name matching no pattern gets an empty list, which isActiveChannel treats as
            // always watchable.
            return listOf()
        }
    }

    val purchaseTokens = SparseArray<String>()
    var android = 0
    var web = 0
    var noAds = false

    fun clear() {
        android = 0
        web = 0
        noAds = false
    }

    fun getPurchaseToken(nameOfChannel: String): String? {
        listFromName(nameOfChannel).forEach {
            val key = it.toInt()
            // Flags are tried in list order, and a blank token is skipped so a later flag can
            // still supply one.
            purchaseTokens[key]?.let { token ->
                if (!token.isBlank())
                    return token
            }
        }
        return null
    }

    /**
     * True only when every bit of key is set in android; for example, android = 17 and key = 16
     * gives 17 and 16 = 16, so true.
     */
    fun isActiveAndroidSub(key: Int) = (android and key) == key

    fun isActiveChannel(channel: Channel): Boolean {
        val nameOfChannel = channel.Name ?: ""
        val list = listFromName(nameOfChannel)
        // With one flag, either that subscription or channel.IsPrivate unlocks the channel; with
        // several flags, any single active subscription is enough and IsPrivate is not checked.
        when (list.size) {
            0 -> {
                return true
            }
            1 -> {
                return isActiveAndroidSub(list[0].toInt()) || channel.IsPrivate
            }
            else -> {
                list.forEach {
                    if (isActiveAndroidSub(it.toInt())) {
                        return true
                    }
                }
                return false
            }
        }
    }
}
