package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.commons.app.models.GenericChangeListener
import fr.fenroren.ocs.commons.app.models.GenericObservable
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent

/**
 * Keyed by content id. An id stays in the removed set until clearAddedAndRemovedIdsCache, unless
 * onDownloadAdded brings it back first.
 */
class OngoingDownloadCache {
  /**
   * DownloadUpdate cache to show up to date information.
   * The keys are the download ids (contentId).
   * It is updated directly with onDownloadUpdates.
   */
  private val ongoingDownloadUpdates = linkedMapOf<String, DownloadUpdate>()

  /**
   * Removed ID set, filled by onDownloadRemoved.
   * Its content is cleared by clearAddedAndRemovedIdsCache.
   */
  private val removedDownloadIds = linkedSetOf<String>()

  // Added episodes keyed by episode id, each kept with its series id.
  // The episode download contents hold the initial download update
  // used for the ongoing download updates cache.
  private data class AddedEpisode(
    val seriesId: String,
    val episodeDownloadContent: DownloadContent.EpisodeDownloadContent
  )
  private val addedDownloadEpisodes = linkedMapOf<String, AddedEpisode>()

  private val downloadsUpdatesGenericObservableListeners = linkedMapOf<String, GenericChangeListener<List<DownloadUpdate>>>()
  private val downloadsUpdatesGenericObservable = object : GenericObservable<List<DownloadUpdate>>() {
    override fun getInitialValue(): List<DownloadUpdate> = listOf()
  }

  /**
   * Ids not yet cached are added as well. Observers receive only this batch, not the whole cache.
   */
  fun onDownloadUpdates(downloadsUpdatesList: List<DownloadUpdate>) {
    downloadsUpdatesList.forEach { update ->
      ongoingDownloadUpdates[update.contentId] = update
    }
    downloadsUpdatesGenericObservable.value = downloadsUpdatesList
  }

  /**
   * Detaching the listener registered for a removed id stops it receiving later update batches.
   */
  fun onDownloadRemoved(removedDownloadIdsList: List<String>) {
    removedDownloadIdsList.forEach{
      ongoingDownloadUpdates.remove(it)
      addedDownloadEpisodes.remove(it)
      downloadsUpdatesGenericObservableListeners[it]?.let { listener ->
        downloadsUpdatesGenericObservable.removeListener(listener)
      }
      downloadsUpdatesGenericObservableListeners.remove(it)
    }
    removedDownloadIds.addAll(removedDownloadIdsList)
  }

  /**
   * Any update cached earlier for this episode is replaced by the content's initial update.
   */
  fun onDownloadAdded(seriesId: String, episodeDownloadContent: DownloadContent.EpisodeDownloadContent) {
    // remove from removed download ids set if it is there already
    removedDownloadIds.remove(episodeDownloadContent.episodeId)
    // add to our ongoing download updates cache
    ongoingDownloadUpdates[episodeDownloadContent.episodeId] = episodeDownloadContent.initialDownloadUpdate
    // add to our added download episodes with series id
    addedDownloadEpisodes[episodeDownloadContent.episodeId]= AddedEpisode(seriesId, episodeDownloadContent)
  }

  /**
   * Only one listener is kept per content id. Registering again removes the previous one from the
   * observable, so it is not notified twice.
   */
  fun addDownloadUpdatesChangeListener(contentId: String, listener: GenericChangeListener<List<DownloadUpdate>>) {
    downloadsUpdatesGenericObservableListeners[contentId]?.let { downloadsUpdatesGenericObservable.removeListener(it) }
    downloadsUpdatesGenericObservableListeners[contentId] = listener
    downloadsUpdatesGenericObservable.addListener(listener)
  }

  fun clearListeners() {
    downloadsUpdatesGenericObservableListeners.clear()
    downloadsUpdatesGenericObservable.clearListeners()
  }

  /**
   * Added and removed ids are kept; only cached updates are dropped.
   */
  fun clearOngoingDownloadUpdateList() = ongoingDownloadUpdates.clear()

  fun clearAddedAndRemovedIdsCache() {
    addedDownloadEpisodes.clear()
    removedDownloadIds.clear()
  }

  fun getCachedDownloadUpdate(contentId: String) = ongoingDownloadUpdates[contentId]

  fun isEmpty() = ongoingDownloadUpdates.isEmpty()

  fun hasCachedDownloadUpdateWithStatus(downloadStatus: DownloadStatus) =
    ongoingDownloadUpdates.values.any { it.status == downloadStatus }

  /**
   * This is the cache's own set, so later removals or clears show through it.
   */
  fun getRemovedDownloadIds(): Set<String> = removedDownloadIds

  fun getAddedEpisodeDownloadContentsList(seriesId: String) =
    addedDownloadEpisodes.values.filter { it.seriesId == seriesId }.map { it.episodeDownloadContent }
}
