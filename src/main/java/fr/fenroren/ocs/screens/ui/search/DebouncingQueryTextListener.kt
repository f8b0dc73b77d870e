package fr.fenroren.ocs.screens.ui.search

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hands the typed text to [onDebouncingQueryTextChange] once typing has paused for
 * [DEBOUNCE_PERIOD_MS], on the coroutine scope of [lifecycle] (so nothing is handed on after it is
 * destroyed). A newer text cancels the one still waiting.
 */
class DebouncingQueryTextListener(
    lifecycle: Lifecycle,
    private val onDebouncingQueryTextChange: (String?) -> Unit
) : SearchView.OnQueryTextListener {

    private val coroutineScope = lifecycle.coroutineScope
    private var searchJob: Job? = null

    override fun onQueryTextSubmit(query: String?): Boolean = false

    override fun onQueryTextChange(newText: String?): Boolean {
        searchJob?.cancel()
        searchJob = coroutineScope.launch {
            delay(DEBOUNCE_PERIOD_MS)
            onDebouncingQueryTextChange(newText)
        }
        return false
    }

    companion object {
        private const val DEBOUNCE_PERIOD_MS = 500L
    }
}
