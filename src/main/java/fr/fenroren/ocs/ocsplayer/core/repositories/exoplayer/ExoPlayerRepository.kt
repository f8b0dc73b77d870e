/*
 * Declares the contract for a repository that supplies the ExoPlayer building blocks a player
 * needs: download storage (database provider, cache and directory), an SD-card placement flag, and
 * factories for track selection, renderers, data sources, load control and bandwidth measurement.
 * Several factories take PlayerSettings plus live or local flags, so one implementation can tune
 * the same component differently per playback mode. The two release methods end the lifetime of
 * what the getters hand out.
 */
package fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer

import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache

import fr.fenroren.ocs.ocsplayer.core.models.Directory
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.media.MediaProviderInfo

/**
 * An interface for repository class giving ExoPlayer objects in order the player to work properly
 */
interface ExoPlayerRepository {
    fun isForcedOnSdCard(): Boolean
    fun initForceOnSdCard(forceOnSdCard: Boolean)
    fun getDatabaseProvider(): DatabaseProvider
    fun getDownloadCache(): Cache
    fun getDownloadDirectory(): Directory
    fun getUserAgent(): String
    /**
     * The media provider info is nullable, so an implementation must still build valid parameters
     * from the two language preferences alone when it is absent.
     */
    fun createTrackSelectorParameters(preferredAudioLanguage: String, preferredTextLanguage: String, mediaProviderInfo: MediaProviderInfo?): DefaultTrackSelector.Parameters
    fun createRenderersFactory(): RenderersFactory
    fun createLocaleDataSourceFactory(settings: PlayerSettings, location: Directory.Location): DataSource.Factory
    fun createStreamingTrackSelectionFactory(settings: PlayerSettings): ExoTrackSelection.Factory
    fun createLocaleTrackSelectionFactory(): ExoTrackSelection.Factory
    /**
     * Both flags are required, so a caller always states whether the stream is live and whether it
     * plays from local storage.
     */
    fun createLoadControl(settings: PlayerSettings, isLive: Boolean, isLocale: Boolean): LoadControl
    fun createHttpDataSourceFactory(): HttpDataSource.Factory
    fun createDataSourceFactory(settings: PlayerSettings): DataSource.Factory
    fun createBandwidthMeter(settings: PlayerSettings, isLive: Boolean): BandwidthMeter
    fun release()
    /**
     * Kept apart from release so the download cache can be released on its own.
     */
    fun releaseDownloadCache()
}
