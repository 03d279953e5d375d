/*
 * Formats and parses times of day as HH:mm:ss text with a Russian locale, some in UTC and some in
 * the default time zone.
 */
package ru.welsavia.channelone.tv1player.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    private val LOCALE_RU = Locale("ru")

    fun getUTCSimpleDateFormat(pattern: String): SimpleDateFormat {
        val simpleDateFormat = SimpleDateFormat(pattern, LOCALE_RU)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return simpleDateFormat
    }

    /**
     * Takes the current UTC time of day and parses it in the default time zone, then adds three
     * hours; the date part is the parser's default epoch day.
     */
    val uTCdatetimeAsDate: Date?
        get() = stringDateToDate(uTCdatetimeAsString)

    val uTCdatetimeAsString: String
        get() {
            val
                    dateFormatGmt =
                SimpleDateFormat("HH:mm:ss", LOCALE_RU)
            dateFormatGmt.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormatGmt.format(Date())
        }

    // Parses an "HH:mm:ss" time and shifts it forward by three hours
    fun stringDateToDate(StrDate: String): Date? {
        // This parser uses the default time zone, not UTC. A malformed string leaves convertedDate
        // null, and null is returned.
        val dateFormat = SimpleDateFormat("HH:mm:ss", LOCALE_RU)
        var convertedDate: Date? = null
        try {
            convertedDate = dateFormat.parse(StrDate)
            val calendar = Calendar.getInstance()
            calendar.time = convertedDate
            calendar.add(Calendar.HOUR, 3)
            convertedDate = calendar.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return convertedDate
    }

    /**
     * Takes milliseconds since the epoch and keeps only the UTC time of day; for example, 3600000
     * gives 01:00:00.
     */
    fun getFormattedDate(time: Long): String {
        val date = Date(time)
        return getUTCSimpleDateFormat("HH:mm:ss").format(date)
    }
}
