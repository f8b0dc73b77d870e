/*
 * Builds the ExoPlayer pieces a playback session needs: renderers, track selection, bandwidth
 * estimation, buffering policy and the data source chain. Both data source methods build a
 * Cronet-backed network factory, fall back to the default HTTP factory if that throws, and wrap
 * the result in a read-only cache reader over a download cache. The caches, the shared database
 * provider and the user agent are created on first use and kept in fields, so later calls reuse
 * them until releaseDownloadCache clears the caches. The flag set by initForceOnSdCard decides
 * whether getDownloadDirectory(), and through it getDownloadCache(), uses external storage or the
 * app's internal files directory.
 */
package fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer

import android.content.Context

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.ext.cronet.CronetDataSourceFactory
import com.google.android.exoplayer2.ext.cronet.CronetEngineWrapper
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.util.Util

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore
import fr.fenroren.ocs.ocsplayer.core.ConstantsCore.Companion.EXO_BUFFER_MAX_MS_DOWNLOAD
import fr.fenroren.ocs.ocsplayer.core.ConstantsCore.Companion.EXO_BUFFER_MIN_MS_DOWNLOAD
import fr.fenroren.ocs.ocsplayer.core.ConstantsCore.Companion.EXO_CONNECT_TIMEOUT
import fr.fenroren.ocs.ocsplayer.core.ConstantsCore.Companion.EXO_READ_TIMEOUT
import fr.fenroren.ocs.ocsplayer.core.ConstantsCore.Companion.LOG_TAG
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.Directory
import fr.fenroren.ocs.ocsplayer.core.models.Directory.Location.EXTERNAL
import fr.fenroren.ocs.ocsplayer.core.models.Directory.Location.INTERNAL
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm.WidevineLevel
import fr.fenroren.ocs.ocsplayer.core.models.media.MediaProviderInfo
import fr.fenroren.ocs.ocsplayer.core.tools.Logger

import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

import org.chromium.net.CronetEngine

/**
 * Holds mutable state (caches, Cronet engine, SD-card flag) with no synchronization, so calls are
 * expected from one thread or under outside coordination.
 */
class ExoPlayerRepositoryImpl(
    private val context: Context,
    private val deviceManager: DeviceManager
) : ExoPlayerRepository {

    /**
     * Filled on the first getUserAgent call and returned as is afterwards.
     */
    private var userAgent: String? = null
    /**
     * One provider, created on first use, is passed to every SimpleCache this class builds, so
     * internal and external caches share the same database.
     */
    private var databaseProvider: DatabaseProvider? = null

    /**
     * One cache per storage location; each is built on first request and cleared only by
     * releaseDownloadCache.
     */
    private var internalDownloadCache: Cache? = null
    private var externalDownloadCache: Cache? = null

    /**
     * Name of the subfolder under the chosen storage root that holds a SimpleCache's files.
     */
    private val DOWNLOAD_CONTENT_DIRECTORY: String = "player_downloads"

    /**
     * Replaced each time createCronetDataSourceFactory runs; release() acts on whichever engine
     * was built last.
     */
    private var cronetEngine: CronetEngine? = null

    /**
     * A single worker thread, created on first use and shared by every Cronet data source factory
     * this instance returns.
     */
    private val cronetExecutor by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Starts false, so until initForceOnSdCard(true) is called getDownloadDirectory() always
     * resolves to internal storage.
     */
    private var isForcedOnSdCard: Boolean = false

    override fun createRenderersFactory(): RenderersFactory {

        Logger.d(LOG_TAG, "ExoPlayerRepositoryImpl :: createRenderersFactory")

        // With extension renderers turned off, only ExoPlayer's built-in decoders are offered to
        // the player.
        return DefaultRenderersFactory(context)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
    }

    override fun createTrackSelectorParameters(
        preferredAudioLanguage: String,
        preferredTextLanguage: String,
        mediaProviderInfo: MediaProviderInfo?
    ): DefaultTrackSelector.Parameters {

        Logger.d(LOG_TAG, "ExoPlayerRepositoryImpl :: createTrackSelectorParameters")

        // Audio and text language preferences are always applied; the video limits depend on
        // whether mediaProviderInfo is present.
        return DefaultTrackSelector.ParametersBuilder(context)
            .setPreferredAudioLanguage(preferredAudioLanguage)
            .setPreferredTextLanguage(preferredTextLanguage)
            .also {
                // With provider info, bitrate and frame size are capped to what the provider
                // describes; size is capped even when no bitrate is known.
                mediaProviderInfo?.let { mediaProviderInfo ->
                    if (mediaProviderInfo.videoBitrate > 0) {
                        // Only a positive bitrate sets a cap, at one above the given value (e.g.
                        // 3000000 gives 3000001), and forces the highest track that fits; 0 or
                        // negative leaves bitrate unlimited.
                        it.setMaxVideoBitrate(mediaProviderInfo.videoBitrate + 1)
                            .setForceHighestSupportedBitrate(true)
                    }
                    // Width and height are passed through unchecked, so the provider's values
                    // become the hard upper bound for video tracks.
                    it.setMaxVideoSize(
                        mediaProviderInfo.videoWidth,
                        mediaProviderInfo.videoHeight
                    )
                } ?: run {
                    // Without provider info, neither the highest nor the lowest bitrate is forced,
                    // leaving the choice to adaptive selection.
                    it.setForceHighestSupportedBitrate(false)
                    it.setForceLowestBitrate(false)
                }
            }
            .build()
    }

    /**
     * Adaptive selection for streams, tuned entirely from PlayerSettings; the values only pass
     * through and are logged.
     */
    override fun createStreamingTrackSelectionFactory(settings: PlayerSettings): ExoTrackSelection.Factory {

        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createStreamingTrackSelectionFactory"
        )

        val minDurationForQualityIncreaseMs = settings.minDurationForQualityIncreaseMs
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createStreamingTrackSelectionFactory :: minDurationForQualityIncreaseMs=$minDurationForQualityIncreaseMs"
        )
        val maxDurationForQualityDecreaseMs = settings.maxDurationForQualityDecreaseMs
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createStreamingTrackSelectionFactory :: maxDurationForQualityDecreaseMs=$maxDurationForQualityDecreaseMs"
        )
        val minDurationToRetainAfterDiscardMs = settings.minDurationToRetainAfterDiscardMs
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createStreamingTrackSelectionFactory :: minDurationToRetainAfterDiscardMs=$minDurationToRetainAfterDiscardMs"
        )
        val bandwidthFraction = settings.bandwidthFraction
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createStreamingTrackSelectionFactory :: bandwidthFraction=$bandwidthFraction"
        )
        val bufferedFractionToLiveEdgeForQualityIncrease =
            settings.bufferedFractionToLiveEdgeForQualityIncrease
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createStreamingTrackSelectionFactory :: bufferedFractionToLiveEdgeForQualityIncrease=$bufferedFractionToLiveEdgeForQualityIncrease"
        )
        // Arguments are positional and several share a type, so their order must match the
        // AdaptiveTrackSelection.Factory constructor exactly.
        return AdaptiveTrackSelection.Factory(
            minDurationForQualityIncreaseMs,
            maxDurationForQualityDecreaseMs,
            minDurationToRetainAfterDiscardMs,
            bandwidthFraction,
            bufferedFractionToLiveEdgeForQualityIncrease,
            Clock.DEFAULT
        )
    }

    override fun createLocaleTrackSelectionFactory(): ExoTrackSelection.Factory {

        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLocaleTrackSelectionFactory"
        )

        // Local playback uses the library's default adaptive parameters and ignores
        // PlayerSettings.
        return AdaptiveTrackSelection.Factory()
    }

    override fun createBandwidthMeter(
        settings: PlayerSettings,
        isLive: Boolean
    ): BandwidthMeter {
        // Live and on-demand streams start from different initial bandwidth estimates until the
        // meter has real samples.
        val maxInitialBitrate =
            if (isLive) settings.liveMaxInitialBitrate else settings.svodMaxInitialBitrate


        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createBandwidthMeter :: maxInitialBitrate=$maxInitialBitrate"
        )

        return DefaultBandwidthMeter.Builder(context)
            .setInitialBitrateEstimate(maxInitialBitrate)
            .build()
    }

    override fun createLoadControl(
        settings: PlayerSettings,
        isLive: Boolean,
        isLocale: Boolean
    ): LoadControl {
        // Local playback takes the download policy and ignores isLive; only network playback looks
        // at the live flag.
        return if (isLocale) {
            createLoadControlForDownload(settings)
        } else {
            createLoadControlForStreaming(settings, isLive)
        }
    }

    /**
     * Picks buffer targets from device RAM, Widevine level and the live flag, then builds a
     * DefaultLoadControl.
     */
    private fun createLoadControlForStreaming(
        settings: PlayerSettings,
        isLive: Boolean
    ): LoadControl {
        // RAM is compared directly with settings.ramLowMemoryMaxSize, so both must use the same
        // unit.
        val ram = deviceManager.getTotalRamMemory()
        val widevineLevel = deviceManager.getWidevineLevel()

        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLoadControlForStreaming :: ram low limit = ${settings.ramLowMemoryMaxSize}"
        )
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLoadControlForStreaming :: widevineLevel = $widevineLevel"
        )

        // On a low-RAM device min and max get the same low-memory value, so the buffer target
        // collapses to one duration; otherwise the on-demand min and max are used.
        var minBufferMs = if (ram < settings.ramLowMemoryMaxSize) {
            // Only an exact match with L1's level selects the L1 value; any other reported level,
            // known or not, uses the L3 value.
            if (widevineLevel == WidevineLevel.L1.level)
                settings.svodBufferLowMemoryMsL1
            else
                settings.svodBufferLowMemoryMsL3
        } else {
            settings.svodBufferMinMs
        }

        var maxBufferMs = if (ram < settings.ramLowMemoryMaxSize) {
            if (widevineLevel == WidevineLevel.L1.level)
                settings.svodBufferLowMemoryMsL1
            else
                settings.svodBufferLowMemoryMsL3
        } else {
            settings.svodBufferMaxMs
        }
        val bufferForPlaybackMs: Int
        var bufferForPlaybackAfterRebufferMs: Int
        // Live playback overwrites min and max with one live value whatever the RAM, so the RAM
        // and Widevine choice only affects on-demand streams. E.g. low RAM, L1, not live: min =
        // max = svodBufferLowMemoryMsL1.
        if (isLive) {
            minBufferMs = settings.liveBufferMs
            maxBufferMs = settings.liveBufferMs
            bufferForPlaybackMs = settings.liveBufferForPlaybackMs
            bufferForPlaybackAfterRebufferMs =
                settings.liveBufferForPlaybackAfterRebufferMs
        } else {
            bufferForPlaybackMs = settings.svodBufferForPlaybackMs
            bufferForPlaybackAfterRebufferMs =
                settings.svodBufferForPlaybackAfterRebufferMs
        }

        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLoadControlForStreaming :: minBufferMs=$minBufferMs"
        )
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLoadControlForStreaming :: maxBufferMs=$maxBufferMs"
        )
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLoadControlForStreaming :: bufferForPlaybackMs=$bufferForPlaybackMs"
        )
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLoadControlForStreaming :: bufferForPlaybackAfterRebufferMs=$bufferForPlaybackAfterRebufferMs"
        )

        // DefaultLoadControl rejects durations where minBufferMs is below either playback
        // threshold or maxBufferMs is below minBufferMs, so the settings have to keep that order
        // or building fails.
        val builder = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs
            )
            .setBackBuffer(settings.backBufferDurationMs, settings.retainBackBufferFromKeyFrame)
            .also {
                Logger.d(
                    LOG_TAG,
                    "ExoPlayerRepositoryImpl :: createLoadControlForStreaming :: backBufferDurationMs=${settings.backBufferDurationMs}"
                )
                Logger.d(
                    LOG_TAG,
                    "ExoPlayerRepositoryImpl :: createLoadControlForStreaming :: retainBackBufferFromKeyFrame=${settings.retainBackBufferFromKeyFrame}"
                )
            }
            .setAllocator(
                DefaultAllocator(
                    settings.allocatorTrimOnReset,
                    settings.bufferSegmentSize
                )
            )
            .also {
                Logger.d(
                    LOG_TAG,
                    "ExoPlayerRepositoryImpl :: createLoadControlForStreaming :: allocatorTrimOnReset=${settings.allocatorTrimOnReset}"
                )
                Logger.d(
                    LOG_TAG,
                    "ExoPlayerRepositoryImpl :: createLoadControlForStreaming :: bufferSegmentSize=${settings.bufferSegmentSize}"
                )
            }
            .build()

        // Already the built LoadControl, not a builder.
        return builder
    }

    /**
     * Downloaded content uses fixed min and max durations from constants, with the on-demand
     * playback start thresholds.
     */
    private fun createLoadControlForDownload(
        settings: PlayerSettings
    ): LoadControl {
        val minBufferMs = EXO_BUFFER_MIN_MS_DOWNLOAD
        val maxBufferMs = EXO_BUFFER_MAX_MS_DOWNLOAD
        val bufferForPlaybackMs: Int = settings.svodBufferForPlaybackMs
        val bufferForPlaybackAfterRebufferMs: Int =
            settings.svodBufferForPlaybackAfterRebufferMs


        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLoadControlForDownload :: minBufferMs=$minBufferMs"
        )
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLoadControlForDownload :: maxBufferMs=$maxBufferMs"
        )
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLoadControlForDownload :: bufferForPlaybackMs=$bufferForPlaybackMs"
        )
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLoadControlForDownload :: bufferForPlaybackAfterRebufferMs=$bufferForPlaybackAfterRebufferMs"
        )

        // Buffer durations take priority over the allocator's size target, so buffering follows
        // the duration limits rather than a byte budget.
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .setBackBuffer(settings.backBufferDurationMs, settings.retainBackBufferFromKeyFrame)
            .also {
                Logger.d(
                    LOG_TAG,
                    "ExoPlayerRepositoryImpl :: createLoadControlForDownload :: backBufferDurationMs=${settings.backBufferDurationMs}"
                )
                Logger.d(
                    LOG_TAG,
                    "ExoPlayerRepositoryImpl :: createLoadControlForDownload :: retainBackBufferFromKeyFrame=${settings.retainBackBufferFromKeyFrame}"
                )
            }
            .setAllocator(
                DefaultAllocator(
                    settings.allocatorTrimOnReset,
                    settings.bufferSegmentSize
                )
            )
            .also {
                Logger.d(
                    LOG_TAG,
                    "ExoPlayerRepositoryImpl :: createLoadControlForDownload :: allocatorTrimOnReset=${settings.allocatorTrimOnReset}"
                )
                Logger.d(
                    LOG_TAG,
                    "ExoPlayerRepositoryImpl :: createLoadControlForDownload :: bufferSegmentSize=${settings.bufferSegmentSize}"
                )
            }
            .build()
    }

    /**
     * Network playback source: reads first from the download cache chosen by
     * getDownloadDirectory(), then from the network for anything not cached.
     */
    override fun createDataSourceFactory(settings: PlayerSettings): DataSource.Factory {

        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createDataSourceFactory"
        )

        // Stops net logging on the previous Cronet engine before createCronetDataSourceFactory
        // replaces the field with a new one.
        release()

        // Any exception while building the Cronet stack falls back to plain HTTP with the same
        // user agent, so a source is always returned.
        val factory = try {
            DefaultDataSourceFactory(context, createCronetDataSourceFactory(settings))
        } catch (ex: Exception) {
            Logger.e(
                LOG_TAG,
                "ExoPlayerRepositoryImpl :: createDataSourceFactory > use default http data source",
                ex
            )
            DefaultHttpDataSourceFactory(getUserAgent())
        }

        // The cache location follows the current SD-card flag, so changing the flag between calls
        // can switch caches.
        return buildReadOnlyCacheDataSource(factory, getDownloadCache())
    }

    /**
     * Same chain as createDataSourceFactory, but the cache comes from the location passed in
     * rather than from the SD-card flag.
     */
    override fun createLocaleDataSourceFactory(
        settings: PlayerSettings,
        location: Directory.Location
    ): DataSource.Factory {

        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLocaleDataSourceFactory"
        )

        release()

        val factory = try {
            DefaultDataSourceFactory(context, createCronetDataSourceFactory(settings))
        } catch (ex: Exception) {
            Logger.e(
                LOG_TAG,
                "ExoPlayerRepositoryImpl :: createLocaleDataSourceFactory > use default http data source",
                ex
            )
            DefaultHttpDataSourceFactory(getUserAgent())
        }

        // An INTERNAL location gives the internal cache; any other value gives the external one.
        return buildReadOnlyCacheDataSource(factory, getDownloadCache(location))
    }

    /**
     * Builds a new CronetEngine on every call and stores it in cronetEngine, then wraps it in a
     * Cronet-based HTTP factory.
     */
    private fun createCronetDataSourceFactory(settings: PlayerSettings): HttpDataSource.Factory {

        // QUIC and HTTP/2 come from settings and each is logged as it is applied; Cronet's own
        // HTTP cache is disabled with size 0.
        cronetEngine = CronetEngine.Builder(context)
            .enableQuic(settings.enableQuic.also {
                Logger.d(
                    LOG_TAG,
                    "ExoPlayerRepositoryImpl :: CronetEngine.Builder :: enableQuic=$it"
                )
            })
            .enableHttp2(settings.enableHttp2.also {
                Logger.d(
                    LOG_TAG,
                    "ExoPlayerRepositoryImpl :: CronetEngine.Builder :: enableHttp2=$it"
                )
            })
            .enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISABLED, 0)
            .build()

        // Net logging is optional; the log goes to a new temporary JSON file in the external cache
        // directory.
        if (settings.logCronet) {
            // If creating the temp file throws IOException, the error is logged and the factory is
            // still built, just without a net log.
            try {
                val logFile =
                    File.createTempFile("cronet", ".json", context.externalCacheDir)
                Logger.d(
                    LOG_TAG,
                    "OCSPlayerExoplayer :: createDataSourceFactory :: cronet log file :: ${logFile.absolutePath}"
                )
                // Not stopped here; release() stops it, and the data source methods call release()
                // before building the next engine.
                cronetEngine?.startNetLogToFile(logFile.toString(), false);

            } catch (e: IOException) {
                Logger.e(
                    LOG_TAG,
                    "OCSPlayerExoplayer :: createDataSourceFactory :: cronet startNetLog :: error :: ",
                    e
                )
            }
        }

        // Uses the shared single-thread executor, no transfer listener, no timeout reset on
        // redirects, and a default HTTP factory with the same user agent as fallback.
        return CronetDataSourceFactory(
            CronetEngineWrapper(cronetEngine!!),
            cronetExecutor,
            null,
            // Timeouts, in milliseconds.
            EXO_CONNECT_TIMEOUT, EXO_READ_TIMEOUT,
            false,
            // Create fallback HttpDataSourceFactory.
            DefaultHttpDataSourceFactory(getUserAgent())
        )
    }

    /**
     * Reads cached data from files and fetches the rest upstream; with no write sink, data fetched
     * from the network is never added to the cache.
     */
    private fun buildReadOnlyCacheDataSource(
        upstreamFactory: DataSource.Factory,
        cache: Cache
    ): CacheDataSource.Factory {

        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: buildReadOnlyCacheDataSource"
        )

        // FLAG_IGNORE_CACHE_ON_ERROR makes a failed cache read skip the cache and read upstream
        // instead of failing playback.
        return CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setCacheReadDataSourceFactory(FileDataSource.Factory())
            .setCacheWriteDataSinkFactory(null)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            .setEventListener(null)
    }

    /**
     * Resolves the location from getDownloadDirectory(), so the result depends on the SD-card flag
     * and storage availability at call time.
     */
    override fun getDownloadCache(): Cache {
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: getDownloadCache"
        )
        // The location already falls back to INTERNAL when no external directory exists.
        return getDownloadCache(getDownloadDirectory().location)
    }

    /**
     * Returns the cached instance for the location, creating and storing it on first use.
     */
    private fun getDownloadCache(location: Directory.Location): Cache {
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: getDownloadCache with location $location"
        )
        // Anything other than INTERNAL maps to the external cache field.
        return when (location) {
            INTERNAL -> {
                // The new cache is stored before returning, so a second call for the same location
                // reuses it instead of opening its folder again.
                internalDownloadCache ?: createDownloadCache(INTERNAL).apply {
                    internalDownloadCache = this
                }
            }
            else -> {
                externalDownloadCache ?: createDownloadCache(EXTERNAL).apply {
                    externalDownloadCache = this
                }
            }
        }
    }

    /**
     * A SimpleCache locks its folder, so only one instance may use a directory at a time; this is
     * why caches are kept and reused through getDownloadCache.
     */
    private fun createDownloadCache(location: Directory.Location): Cache {
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createDownloadCache with location $location"
        )
        // The folder is DOWNLOAD_CONTENT_DIRECTORY under the root that
        // getDownloadDirectory(location) resolves, which may be internal even when EXTERNAL was
        // asked for.
        val contentDirectory = File(getDownloadDirectory(location).directory, DOWNLOAD_CONTENT_DIRECTORY)
        // NoOpCacheEvictor never evicts, so downloaded content stays until it is removed outright.
        return SimpleCache(contentDirectory, NoOpCacheEvictor(), getDatabaseProvider())
    }

    /**
     * Releases both caches and clears the fields, so the next getDownloadCache builds new
     * instances and can lock the same folders again.
     */
    override fun releaseDownloadCache() {
        internalDownloadCache?.release()
        internalDownloadCache = null
        externalDownloadCache?.release()
        externalDownloadCache = null
    }

    /**
     * Only stores the flag; caches already built keep their location until released.
     */
    override fun initForceOnSdCard(forceOnSdCard: Boolean) {
        this.isForcedOnSdCard = forceOnSdCard
    }

    override fun isForcedOnSdCard(): Boolean = isForcedOnSdCard

    /**
     * Uses external storage only when the SD-card flag is set and an external directory exists;
     * otherwise uses the internal files directory.
     */
    override fun getDownloadDirectory(): Directory {
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: getDownloadDirectory"
        )
        // Index 1 of getExternalFilesDirs is the secondary storage volume; if it is missing or
        // null, the primary external directory is used, which can also be null.
        var downloadDirectory = ContextCompat.getExternalFilesDirs(context, null)
            .getOrNull(1) ?: context.getExternalFilesDir(null)

        var location = EXTERNAL
        // E.g. flag false: always filesDir and INTERNAL; flag true with no external directory:
        // also INTERNAL.
        if (downloadDirectory == null || !isForcedOnSdCard) {
            downloadDirectory = context.filesDir
            location = INTERNAL
        }
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: getDownloadDirectory path = ${downloadDirectory?.absolutePath}"
        )

        return Directory(downloadDirectory, location)
    }

    /**
     * Unlike the public overload this ignores the SD-card flag: it honours the requested location
     * when an external directory exists.
     */
    private fun getDownloadDirectory(location: Directory.Location): Directory {
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: getDownloadDirectory with location $location"
        )
        val downloadDirectory: File?
        downloadDirectory = ContextCompat.getExternalFilesDirs(context, null)
            .getOrNull(1) ?: context.getExternalFilesDir(null)

        return when {
            // An EXTERNAL request falls back to INTERNAL only when no external directory is
            // available; the returned location then says INTERNAL.
            downloadDirectory != null && location != INTERNAL -> {
                Directory(downloadDirectory, location)
            }
            else -> {
                Directory(context.filesDir, INTERNAL)
            }
        }
    }

    /**
     * Created on first call and reused, so every cache shares one provider.
     */
    override fun getDatabaseProvider(): DatabaseProvider {
        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: getDatabaseProvider"
        )
        return databaseProvider ?: ExoDatabaseProvider(context).apply {
            databaseProvider = this
        }
    }

    /**
     * Plain HTTP factory with the standard timeouts and cross-protocol redirects allowed.
     */
    override fun createHttpDataSourceFactory(): HttpDataSource.Factory {

        Logger.d(
            LOG_TAG,
            "ExoPlayerRepositoryImpl :: createLicenseHttpDataSourceFactory"
        )

        return DefaultHttpDataSourceFactory(
            getUserAgent(),
            EXO_CONNECT_TIMEOUT,
            EXO_READ_TIMEOUT,
            true
        )
    }

    /**
     * Computed once from the application name and kept for every HTTP factory built later.
     */
    override fun getUserAgent(): String =
        userAgent ?: Util.getUserAgent(context, ConstantsCore.APPLICATION_NAME).apply {
            userAgent = this
        }

    /**
     * Only stops Cronet net logging on the latest engine; it does nothing when no engine has been
     * built yet.
     */
    override fun release() {
        cronetEngine?.stopNetLog()
    }
}
