/*
 * Selection-change callbacks, each receiving the current list of episodes to delete.
 */
package fr.fenroren.ocs.screens.ui

interface OnSelectionChangeListener {
  fun onEpisodeSelected(episodeListToDelete: List<String>)
  fun onEpisodeDeselected(episodeListToDelete: List<String>)
}
