/*
 * Three binary operations on CRDTState. QueryManager calls the same-named delta and join on
 * MungerImpl.
 */
package com.welredor.queryengine.state

interface Munger {
    fun delta(previous: CRDTState, current: CRDTState): CRDTState

    fun join(left: CRDTState, right: CRDTState): CRDTState

    fun append(left: CRDTState, right: CRDTState): CRDTState
}
