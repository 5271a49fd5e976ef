/*
 * Names the two counted public calls: adding reaction segments and setting the ad listener.
 */
package com.welredor.android.metrics

/**
 * The public SDK calls whose use is counted.
 */
enum class ApiFunction {
    ADD_REACTION_SEGMENTS,
    SET_WELREDOR_AD_LISTENER,
}
