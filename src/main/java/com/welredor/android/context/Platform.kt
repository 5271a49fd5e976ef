/*
 * Lists the platforms the SDK reports; Android is the only value.
 */
package com.welredor.android.context

enum class Platform {
    ANDROID,
}
