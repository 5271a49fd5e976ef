/*
 * Parses timestamp strings into Date objects. The millisecond pattern is tried first, then the
 * seconds-only one.
 */
package com.welredor.android.common.moshi

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateAdapter {
    /**
     * Reads an ISO 8601 time, with or without milliseconds; anything else gives null.
     */
    fun fromDateString(value: String): Date? =
        listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX").firstNotNullOfOrNull { pattern ->
            try {
                // Locale.ROOT keeps the parsing the same whatever the device locale is.
                SimpleDateFormat(pattern, Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(value)
            } catch (e: ParseException) {
                // A failed pattern gives null, so firstNotNullOfOrNull moves on to the next
                // pattern. If both patterns fail, the whole result is null.
                null
            }
        }
}
