/*
 * Converts SdkConfiguration.ClassificationModels to and from a JSON object with the keys
 * is_enabled and debounce_ms, using Moshi's boolean and long adapters for the values. fromJson
 * records which keys appeared in a bit mask. When both were read it calls the constructor
 * directly; otherwise it passes the mask to a cached reflective constructor so the class's own
 * defaults fill the absent fields. toJson always writes both keys.
 */
package com.welredor.android.config.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SdkConfiguration_ClassificationModelsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SdkConfiguration.ClassificationModels>() {
  /**
   * Order matters: selectName returns 0 for is_enabled and 1 for debounce_ms, which are the branch
   * numbers below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("is_enabled", "debounce_ms")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isEnabled")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
      "debounceMs")

  @Volatile
  private var constructorRef: Constructor<SdkConfiguration.ClassificationModels>? = null

  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("SdkConfiguration.ClassificationModels").append(')') }

  override fun fromJson(reader: JsonReader): SdkConfiguration.ClassificationModels {
    var isEnabled: Boolean? = false
    var debounceMs: Long? = 0L
    // Bit 0 tracks isEnabled and bit 1 tracks debounceMs; a set bit means that key has not been
    // read yet, so all bits start set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their values, so extra fields do not fail
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          isEnabled = booleanAdapter.fromJson(reader)
          // A key that is present but holds JSON null is rejected rather than treated as missing.
          if (isEnabled == null) {
            throw Util.unexpectedNull("isEnabled", "is_enabled", reader)
          }
          // Clears bit 0, so -1 becomes 0xfffffffe; a repeated key clears the same bit again and
          // its last value wins.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          debounceMs = longAdapter.fromJson(reader)
          if (debounceMs == null) {
            throw Util.unexpectedNull("debounceMs", "debounce_ms", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // Both low bits cleared (-1 and 0xfffffffe and 0xfffffffd gives 0xfffffffc) means every field
    // was read and no defaults are needed.
    return if (mask0 == 0xfffffffc.toInt()) {
      SdkConfiguration.ClassificationModels(
        isEnabled = isEnabled!!,
        debounceMs = debounceMs!!
      )
    } else {
      // The trailing Int is the mask and the marker slot gets null; with only is_enabled read the
      // mask is 0xfffffffe, bit 1 is set, and the placeholder 0L is replaced by debounceMs's
      // default.
      val localConstructor: Constructor<SdkConfiguration.ClassificationModels> =
          this.constructorRef ?:
          SdkConfiguration.ClassificationModels::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          isEnabled,
          debounceMs,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SdkConfiguration.ClassificationModels?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_enabled")
    booleanAdapter.toJson(writer, value_.isEnabled)
    writer.name("debounce_ms")
    longAdapter.toJson(writer, value_.debounceMs)
    writer.endObject()
  }
}
