/*
 * Bundles the settings tied to one Orbit: restriction, ad-injection, epg, stream and heartbeat
 * URLs, a title, and the timezones, region ISO codes and geo name ids it applies to. The class
 * carries no logic beyond value semantics. equals and hashCode cover the same nine properties,
 * which keeps equal instances hashing alike.
 */
package ru.welsavia.channelone.tv1player.api.model

class Orbit(
    val restrictionsApiUrl: String,
    val timezones: List<String>,
    val regionIsoCode: List<String>,
    val geoNameIds: List<Int>,
    val adInjectionsUrl: String,
    val epgApiUrl: String,
    val streamsApiUrl: String,
    val title: String,
    val tnsHeartbeatUrl: String,
) {

    override fun toString(): String {
        return "Orbit(" +
                "restrictionsApiUrl=$restrictionsApiUrl, " +
                "timezones=$timezones, " +
                "regionIsoCode=$regionIsoCode, " +
                "geoNameIds=$geoNameIds, " +
                "adInjectionsUrl=$adInjectionsUrl, " +
                "epgApiUrl=$epgApiUrl, " +
                "streamsApiUrl=$streamsApiUrl, " +
                "title=$title, " +
                "tnsHeartbeatUrl=$tnsHeartbeatUrl" +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Orbit) return false

        // The first differing property ends the comparison. The three list fields must hold equal
        // elements in the same order, so the same timezones listed in another order make two
        // Orbits unequal.
        if (restrictionsApiUrl != other.restrictionsApiUrl) return false
        if (timezones != other.timezones) return false
        if (regionIsoCode != other.regionIsoCode) return false
        if (geoNameIds != other.geoNameIds) return false
        if (adInjectionsUrl != other.adInjectionsUrl) return false
        if (epgApiUrl != other.epgApiUrl) return false
        if (streamsApiUrl != other.streamsApiUrl) return false
        if (title != other.title) return false
        if (tnsHeartbeatUrl != other.tnsHeartbeatUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes are folded in declaration order as result = 31 * result + next. For example,
        // restriction URL hash r and timezones hash t give 31*r + t after the second step. No
        // field is nullable here, so no null guard is needed.
        var result = restrictionsApiUrl.hashCode()
        result = 31 * result + timezones.hashCode()
        result = 31 * result + regionIsoCode.hashCode()
        result = 31 * result + geoNameIds.hashCode()
        result = 31 * result + adInjectionsUrl.hashCode()
        result = 31 * result + epgApiUrl.hashCode()
        result = 31 * result + streamsApiUrl.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + tnsHeartbeatUrl.hashCode()
        return result
    }
}
