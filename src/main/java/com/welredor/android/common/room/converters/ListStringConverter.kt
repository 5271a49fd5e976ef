/*
 * Room converters storing a string list as one comma-joined column; the empty string maps back to
 * an empty list.
 */
package com.welredor.android.common.room.converters

import androidx.room.TypeConverter
import kotlin.jvm.JvmStatic

object ListStringConverter {

    @TypeConverter
    @JvmStatic
    fun toList(value: String): List<String> = if (value == "") {
        emptyList()
    } else {
        value.split(',')
    }

    @TypeConverter
    @JvmStatic
    fun fromList(value: List<String>): String = value.joinToString(",")
}
