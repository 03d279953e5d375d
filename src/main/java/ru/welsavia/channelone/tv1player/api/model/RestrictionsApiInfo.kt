/*
 * Holds where restrictions are fetched from: a single URL and a list of URLs, a replacement URL
 * and a refresh period. It also offers isValid to tell whether any fetch location is set. equals
 * and hashCode cover all four properties in one order.
 */
package ru.welsavia.channelone.tv1player.api.model

class RestrictionsApiInfo(
    val restrictionsApiUrl: String,
    val restrictionsApiUrls: List<String>,
    val restrictionsReplacementUrl: String,
    val restrictionsRefreshPeriod: Long,
) {
    override fun toString(): String {
        return "RestrictionsApiInfo(" +
                    "restrictionsApiUrl=$restrictionsApiUrl, " +
                    "restrictionsApiUrls=$restrictionsApiUrls, " +
                    "restrictionsReplacementUrl=$restrictionsReplacementUrl, " +
                    "restrictionsRefreshPeriod=$restrictionsRefreshPeriod" +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RestrictionsApiInfo) return false

        if (restrictionsApiUrl != other.restrictionsApiUrl) return false
        if (restrictionsApiUrls != other.restrictionsApiUrls) return false
        if (restrictionsReplacementUrl != other.restrictionsReplacementUrl) return false
        if (restrictionsRefreshPeriod != other.restrictionsRefreshPeriod) return false

        return true
    }

    override fun hashCode(): Int {
        var result = restrictionsApiUrl.hashCode()
        result = 31 * result + restrictionsApiUrls.hashCode()
        result = 31 * result + restrictionsReplacementUrl.hashCode()
        result = 31 * result + restrictionsRefreshPeriod.hashCode()
        return result
    }

    /**
     * True when either source of restriction URLs is present. For example, ("", ["a"]) gives true
     * and ("", []) gives false. List elements are not inspected, so a list holding one empty
     * string still counts as valid. The replacement URL and refresh period play no part in this
     * check.
     */
    fun isValid() = restrictionsApiUrl.isNotEmpty() || restrictionsApiUrls.isNotEmpty()
}
