/*
 * Holds the debug panel's state: a list of filter toggles is combined with the action stream from
 * DebugActionProvider into a StateFlow of filtered actions, and a visibility flag is driven by
 * taps, gestures and flings. Clicking a filter rewrites the toggle list, which re-filters the
 * latest actions. Each show or hide path sets isVisible first and then calls the matching
 * callback.
 */
package com.welredor.android.debug

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class DebugViewModel(
    debugActionProvider: DebugActionProvider,
) {
    private val debugViewModelScope =  CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val filterStates = MutableStateFlow(getInitialState().filters)

    /**
     * combine emits only after both flows have a value; until then uiState holds the initial state
     * with an empty action list. Eager sharing starts collecting as soon as the object is built.
     */
    val uiState: StateFlow<DebugUiState> = filterStates
        .combine(debugActionProvider.debugActions) { filters, debugAction ->
            DebugUiState(
                filters = filters,
                filteredDebugActions = debugAction.filter(filters),
            )
        }
        .stateIn(
            scope = debugViewModelScope,
            initialValue = getInitialState(),
            started = SharingStarted.Eagerly,
        )

    /**
     * Only ALL starts selected; a new list is built on each call.
     */
    private fun getInitialState(): DebugUiState {
        return DebugUiState(
            filters = listOf(
                Filter.ALL to true,
                Filter.EVENTS to false,
                Filter.IDENTITY to false,
                Filter.TARGETING to false,
                Filter.COHORTS to false,
            ),
            filteredDebugActions = listOf(),
        )
    }

    private fun (Pair<Filter, Boolean>).toggleSelected(): Pair<Filter, Boolean> {
        return first to second.not()
    }

    /**
     * Recomputes ALL: it becomes selected only when every other filter is off, e.g. ALL on with
     * EVENTS on gives ALL off, and all others off gives ALL on.
     */
    private fun List<Pair<Filter, Boolean>>.updateAllFilterState(): List<Pair<Filter, Boolean>> {
        return map {
            val (filter, selected) = it
            val updatedSelectState = when {
                filter == Filter.ALL -> this.all { !it.second || it.first == Filter.ALL }
                else -> selected
            }
            filter to updatedSelectState
        }
    }

    fun onFilterClicked(clickedFilter: Filter) {
        val updatedFilterState = when {
            clickedFilter == Filter.ALL -> {
                // Clicking ALL resets every filter to the initial state, whatever its current
                // value.
                getInitialState().filters
            }
            else -> {
                // Only the clicked filter flips; the rest keep the selection last published in
                // uiState.
                uiState.value.filters.map { (filter, selected) ->
                    when {
                        filter == clickedFilter -> (filter to selected).toggleSelected()
                        else -> filter to selected
                    }
                }
            }
        }

        // ALL is recomputed after the toggle, so selecting EVENTS from the start clears ALL and
        // deselecting the last filter turns ALL back on.
        filterStates.value = updatedFilterState
            .updateAllFilterState()
    }

    private fun List<DebugAction>.filter(filters: List<Pair<Filter, Boolean>>): List<DebugAction> {
        return filter(filters.getInstanceFilter())
    }

    /**
     * An action passes if any selected filter's instanceFilter accepts it; the fold starts at
     * false, so with nothing selected nothing passes.
     */
    private fun List<Pair<Filter, Boolean>>.getInstanceFilter(): (DebugAction) -> Boolean = {
        this.fold(false) { acc, (filter, selected) ->
            acc || selected && filter.instanceFilter(it)
        }
    }

    /**
     * Changed only through the open, close and fling methods below.
     */
    var isVisible = false
        private set

    /**
     * Called right after isVisible changes; both default to doing nothing.
     */
    var onShowGesture: () -> Unit = {}
    var onHideGesture: () -> Unit = {}

    fun onCloseClicked() {
        isVisible = false
        onHideGesture()
    }

    fun onOpenGesture() {
        isVisible = true
        onShowGesture()
    }

    fun onCloseGesture() {
        isVisible = false
        onHideGesture()
    }

    // A fast downward fling hides the view, a fast upward fling shows it
    fun onFlingDetected(velocityY: Float) {
        when {
            // Velocities between the two thresholds, including exactly 5000 or -5000, leave
            // visibility unchanged.
            velocityY > 5000 -> {
                isVisible = false
                onHideGesture()
            }

            velocityY < -5000 -> {
                isVisible = true
                onShowGesture()
            }

            else -> {
            }
        }
    }
}
