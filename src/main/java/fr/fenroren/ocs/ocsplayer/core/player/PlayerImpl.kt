/*
 * Wraps an ExoPlayer `SimpleExoPlayer` that is built once, at construction, from repository-made
 * factories, and exposes play, pause, seek, position and track controls over it. `prepare` chooses
 * a media source and loads it. `loadTracks` then reads the track selector's mapped track info and
 * rebuilds the audio and text track lists. Each `PlayerTrack` carries a click listener that
 * rewrites the selector's parameters and updates the current-track fields. The getters read those
 * fields, so `loadTracks` is meant to run after the player has mapped its tracks; before that,
 * `currentMappedTrackInfo` is null and both lists stay empty.
 */
package fr.fenroren.ocs.ocsplayer.core.player

import android.content.Context
import android.view.Surface
import android.view.View

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.util.EventLogger

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore.Companion.LOG_TAG
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerErrorListener
import fr.fenroren.ocs.ocsplayer.core.interfaces.TrackListener
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.media.StreamingMediaProvider
import fr.fenroren.ocs.ocsplayer.core.models.tracks.PlayerTrack
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.core.tools.Logger

internal class PlayerImpl(
    private val context: Context,
    private val exoPlayerRepository: ExoPlayerRepository,
    private val deviceManager: DeviceManager,
    private val content: PlayerContent,
    private val playerSettings: PlayerSettings,
    private val appDataProvider: AppDataProvider,
    private val playerErrorListener: PlayerErrorListener?,
    private val alternativeMediaProvider: MediaProvider?
) : Player {

    //#################
    //# ATTRIBUTES
    /** TrackSelector object useful (among other things) to change the subtitle language */
    private var trackSelector: DefaultTrackSelector? = null

    init {
        Logger.d(LOG_TAG, "Player :: init")
    }

    /**
     * Must be initialized before `player`, because `createPlayer()` reads it while building the
     * player; `bitrateEstimate` also reads it.
     */
    private val bandwidthMeter = exoPlayerRepository.createBandwidthMeter(playerSettings,
        content.isLive
    )
    /**
     * The audio and text lists are rebuilt in place by `loadTracks`; the getters return these same
     * instances, so callers that hold them see each rebuild.
     */
    private val audioTracks = mutableListOf<PlayerTrack>()
    private val textTracks = mutableListOf<PlayerTrack>()
    /**
     * These stay null until the first `loadTracks`, which resets them to NONE before it chooses
     * the preferred tracks.
     */
    private var currentAudioTrack: Track? = null
    private var currentTextTrack: Track? = null
    /**
     * Created last, so that `trackSelector` and `bandwidthMeter` already exist when
     * `createPlayer()` uses them.
     */
    val player = createPlayer()

    //#######################
    //# PLAYER ACTION IMPL
    override fun prepare(initialPositionMs: Long) {
        // A supplied alternative provider always takes precedence; otherwise a streaming provider
        // is built from the content and settings.
        val mediaProvider =
            alternativeMediaProvider
                ?: StreamingMediaProvider(
                    content,
                    playerSettings,
                    playerErrorListener,
                    exoPlayerRepository, deviceManager
                )
        Logger.d(LOG_TAG, "PlayerImpl :: prepare :: use ${mediaProvider.javaClass.name}")
        player.setMediaSource(mediaProvider.getMediaSource())
        player.prepare()
        // Only a strictly positive position triggers a seek; zero or a negative value leaves the
        // default start position.
        if (initialPositionMs > 0)
            player.seekTo(initialPositionMs)
    }

    override fun release() {
        player.release()
    }

    override fun resume() {
        // Playback actually starts only once the player reaches the ready state; `createPlayer`
        // leaves this false, so an explicit resume is needed.
        player.playWhenReady = true
    }

    override fun pause() {
        player.playWhenReady = false
    }

    override fun addPlayerEventListener(playerEventListener: PlayerEventListener) {
        // Each call wraps the listener in a new adapter, so registering the same listener twice
        // makes every event arrive twice.
        player.addListener(createEventListener(playerEventListener))
    }

    override fun addSubtitleOutputListener(subtitleOutputListener: TextOutput?) {
        // A null output is ignored.
        subtitleOutputListener?.let {
            player.addTextOutput(it)
        }
    }

    //#######################
    //# TRACK METHODS
    override fun loadTracks(trackListener: TrackListener?) {
        Logger.d(LOG_TAG, "Player :: loadTracks")
        // The lists are cleared and the current tracks reset before the rebuild, so if
        // `trackSelector` is null nothing from the previous content remains.
        audioTracks.clear()
        textTracks.clear()
        currentAudioTrack = Track.NONE
        currentTextTrack = Track.NONE
        trackSelector?.let {
            loadTracks(it, trackListener)
            initCurrentTracks(appDataProvider, content)
        }
    }

    override fun getCurrentAudioTrack(): Track {
        // If the stored track is not in a non-empty list, the first entry is returned instead. For
        // example, with the list [fra, eng] and a current track of NONE, this returns fra.
        if (currentAudioTrack != null &&
            audioTracks.isNotEmpty() &&
            audioTracks.firstOrNull { t -> t.track == currentAudioTrack } == null
        )
            return audioTracks[0].track
        return currentAudioTrack ?: Track.NONE
    }

    override fun getAudioTracks(): List<PlayerTrack> {
        return audioTracks
    }

    override fun getCurrentTextTrack(): Track {
        // The text list starts with NONE whenever it is non-empty, so a current track that is not
        // in the list falls back to NONE through `textTracks[0]`.
        if (currentTextTrack != null &&
            textTracks.isNotEmpty() &&
            textTracks.firstOrNull { t -> t.track == currentTextTrack } == null
        )
            return textTracks[0].track
        return currentTextTrack ?: Track.NONE
    }

    override fun getTextTracks(): List<PlayerTrack> {
        return textTracks
    }

    override val settings: PlayerSettings get() {
        return playerSettings
    }

    //#######################
    //# POSITION GETTER / SETTER
    /**
     * Current playback position in the content
     * @return : the position in ms
     */
    override val contentPosition get() = player.contentPosition

    override val contentDuration: Long get() {
        return player.contentDuration
    }

    override fun setSurface(surface: Surface) {
        player.setVideoSurface(surface)
    }

    override val bitrateEstimate: Long get() = bandwidthMeter.bitrateEstimate

    //#######################
    //# SEEK
    private var lastSeekTimeStamp = -1L

    override fun seek(newPosition: Long) {
        Logger.d(LOG_TAG, "Player :: seek :: isCurrentWindowSeekable=${player.isCurrentWindowSeekable}")
        // On a window that is not seekable, the request is dropped without any callback.
        if (player.isCurrentWindowSeekable) {
            player.seekTo(newPosition)
            lastSeekTimeStamp = System.currentTimeMillis()
        }
    }

    //#######################
    //# PRIVATE METHODS
    private fun createPlayer(): SimpleExoPlayer {
        Logger.d(LOG_TAG, "Player :: createPlayer")
        val renderersFactory = exoPlayerRepository.createRenderersFactory()
        val loadControl = exoPlayerRepository.createLoadControl(playerSettings, content.isLive,
            content.isLocale
        )
        // Local content gets the repository's local selection factory; streaming content gets one
        // configured from the player settings.
        val trackSelectionFactory =
            if (content.isLocale)
                exoPlayerRepository.createLocaleTrackSelectionFactory()
            else
                exoPlayerRepository.createStreamingTrackSelectionFactory(playerSettings)
        // The preferred languages are passed in here, so the first automatic selection already
        // follows them, before `loadTracks` records the current tracks.
        val trackSelectorParameters = exoPlayerRepository.createTrackSelectorParameters(
            appDataProvider.providePreferredAudioLanguage(content),
            appDataProvider.providePreferredTextLanguage(content),
            alternativeMediaProvider?.getMediaProviderInfo()
        )
        // The selector is kept in a field because `loadTracks` and the track click listeners
        // change its parameters later.
        trackSelector = DefaultTrackSelector(context, trackSelectionFactory).apply {
            parameters = trackSelectorParameters
        }
        val playerBuilder = SimpleExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(trackSelector!!)
            .setLoadControl(loadControl)
        // The bandwidth meter is attached only for non-local content; for local content,
        // `bitrateEstimate` still reads the meter but the player does not feed it.
        if (!content.isLocale)
            playerBuilder.setBandwidthMeter(bandwidthMeter)
        return playerBuilder
            .build()
            .apply {
                // `prepare()` must not start playback on its own; playback starts only through
                // `resume()`.
                setPlayWhenReady(false)
                // With CLOSEST_SYNC, seeks land on the sync frame nearest the requested position
                // rather than exactly on it.
                setSeekParameters(SeekParameters.CLOSEST_SYNC)
                // The `true` flag makes the player handle audio focus itself, using the default
                // attributes.
                setAudioAttributes(AudioAttributes.DEFAULT, true)
                if (playerSettings.debugMode)
                    // `EventLogger` is added only in debug mode and logs the analytics events
                    // through the same selector.
                    addAnalyticsListener(EventLogger(this@PlayerImpl.trackSelector!!))
            }
    }

    private fun createEventListener(
        playerEventListener: PlayerEventListener
    ): com.google.android.exoplayer2.Player.EventListener {
        Logger.d(LOG_TAG, "Player :: createEventListener")
        return object : com.google.android.exoplayer2.Player.EventListener {

            override fun onLoadingChanged(isLoading: Boolean) {
                //Nothing to do here
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Each ExoPlayer state constant maps to one callback; `playWhenReady` is forwarded
                // only for the ready state.
                when (playbackState) {
                    com.google.android.exoplayer2.Player.STATE_IDLE -> playerEventListener.onPlayerStateIdle()
                    com.google.android.exoplayer2.Player.STATE_BUFFERING -> playerEventListener.onPlayerStateBuffering()
                    com.google.android.exoplayer2.Player.STATE_READY -> playerEventListener.onPlayerStateReady(playWhenReady)
                    com.google.android.exoplayer2.Player.STATE_ENDED -> playerEventListener.onPlayerStateEnded()
                }
            }

            @Suppress("OVERRIDE_DEPRECATION")
            override fun onPlayerError(error: ExoPlaybackException) {
                Logger.e(LOG_TAG, "Player :: onPlayerError type=${error.type}", error)
                // A player that has fallen behind the live window is reported on its own callback,
                // apart from other errors.
                if (isBehindLiveWindow(error)) {
                    playerEventListener.onBehindLiveWindowError()
                } else {
                    playerEventListener.onPlayerError(error)
                }
            }

            override fun onPositionDiscontinuity(reason: Int) {
                //Nothing to do here
            }

            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
                //Nothing to do here
            }

            override fun onSeekProcessed() {
                //Nothing to do here
            }

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                //Nothing to do here
            }
        }
    }

    private fun isBehindLiveWindow(e: ExoPlaybackException?): Boolean {
        // A null error or a non-source error returns false without logging; only the source path
        // checks the exception type and logs the result.
        return if (e?.type != ExoPlaybackException.TYPE_SOURCE) {
            false
        } else e.sourceException.let { sourceException ->
            (sourceException is BehindLiveWindowException)
        }.also { isBehind ->
            Logger.d(LOG_TAG, "Player :: isBehindLiveWindow :: returns $isBehind")
        }
    }


    private enum class TrackType {
        AUDIO, TEXT
    }

    private fun loadTracks(
        trackSelector: DefaultTrackSelector,
        trackListener: TrackListener?
    ) {
        audioTracks.clear()
        textTracks.clear()
        // With no mapped track info yet, both lists remain empty.
        trackSelector.currentMappedTrackInfo?.let { mappingTrackInfo ->
            for (j in 0 until mappingTrackInfo.rendererCount) {
                val trackGroupArray = mappingTrackInfo.getTrackGroups(j)
                // Renderers with no track groups are skipped; video groups are only logged, and
                // renderer types other than audio, video and text are ignored.
                if (trackGroupArray.length != 0) {
                    when (mappingTrackInfo.getRendererType(j)) {
                        // If several audio or text renderers are present, their tracks are
                        // appended to the same list one after another.
                        C.TRACK_TYPE_AUDIO -> audioTracks.addAll(
                            extractTracks(TrackType.AUDIO, trackSelector, j, trackGroupArray, trackListener)
                        )
                        C.TRACK_TYPE_VIDEO -> logVideoTracks(trackGroupArray)
                        C.TRACK_TYPE_TEXT -> textTracks.addAll(
                            extractTracks(TrackType.TEXT, trackSelector, j, trackGroupArray, trackListener)
                        )
                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * Build the selectable tracks of a renderer from its TrackGroupArray
     * A NONE entry is added first to the text tracks
     */
    private fun extractTracks(
        trackType: TrackType,
        trackSelector: DefaultTrackSelector,
        rendererIndex: Int,
        trackGroupArray: TrackGroupArray,
        trackListener: TrackListener?
    ): List<PlayerTrack> {
        // One `PlayerTrack` is produced per format of each group, so two formats with the same
        // language give two equal tracks.
        val tracks = mutableListOf<PlayerTrack>()
        trackGroupArray.let { groupsList ->
            for (i in 0 until groupsList.length) {
                groupsList[i].let { trackGroup ->
                    for (j in 0 until trackGroup.length) {
                        trackGroup.getFormat(j).language.let {
                            Logger.d(LOG_TAG, "Player :: extractTracks :: type=$trackType, language=$it")
                            // The group index `i`, the format index `j` and the renderer index are
                            // captured in the listener, so a click selects exactly that format.
                            Track.fromCode(it).let { track ->
                                tracks.add(
                                    PlayerTrack(
                                        track, object : View.OnClickListener {
                                            override fun onClick(view: View?) {
                                                // The override forces group `i`, track `j` on this
                                                // renderer instead of automatic selection.
                                                val override = DefaultTrackSelector.SelectionOverride(
                                                    i, j)
                                                // The renderer is re-enabled too, because choosing
                                                // the NONE text entry disables it.
                                                trackSelector.setParameters(trackSelector
                                                    .buildUponParameters()
                                                    .setSelectionOverride(
                                                        rendererIndex,
                                                        trackGroupArray,
                                                        override
                                                    )
                                                    .setRendererDisabled(rendererIndex, false)
                                                )
                                                // The current-track field is updated and the
                                                // listener notified only after the selector
                                                // parameters are set.
                                                when (trackType) {
                                                    TrackType.AUDIO -> {
                                                        currentAudioTrack = track
                                                        trackListener?.onAudioTrackChanged(track)
                                                        Logger.d(LOG_TAG, "Player :: PlayerTrack.OnClickListener :: audio change to ${track.code3Letters}")
                                                    }
                                                    else -> {
                                                        currentTextTrack = track
                                                        trackListener?.onTextTrackChanged(track)
                                                        Logger.d(LOG_TAG, "Player :: PlayerTrack.OnClickListener :: text change to ${track.code3Letters}")
                                                    }
                                                }
                                            }
                                        })
                                )
                            }
                        }
                    }
                }
            }
        }
        // NONE is prepended only when real text tracks exist. For example, text formats [fra, eng]
        // give [NONE, fra, eng], and no text formats give an empty list.
        if (trackType == TrackType.TEXT && tracks.isNotEmpty())
            tracks.add(0, PlayerTrack(Track.NONE, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Choosing NONE removes any chosen override and disables the whole text
                    // renderer, so no subtitle renders until a language entry re-enables it.
                    trackSelector.setParameters(
                        trackSelector.buildUponParameters().clearSelectionOverrides(rendererIndex)
                            .setRendererDisabled(rendererIndex, true)
                    )
                    currentTextTrack = Track.NONE
                    trackListener?.onTextTrackChanged(Track.NONE)
                    Logger.d(LOG_TAG, "Player :: PlayerTrack.OnClickListener :: text change to ${Track.NONE}")
                }
            }))
        return tracks
    }

    /** Log the bitrate of each video track of the TrackGroupArray */
    private fun logVideoTracks(trackGroupArray: TrackGroupArray) {
        // This walks every format in every group of the renderer and only logs its bitrate; it
        // changes no state.
        trackGroupArray.let { groupsList ->
            for (i in 0 until groupsList.length) {
                groupsList[i].let { trackGroup ->
                    for (j in 0 until trackGroup.length) {
                        trackGroup.getFormat(j).bitrate.let {
                            Logger.d(LOG_TAG, "Player :: logVideoTracks :: video bitrate=$it")
                        }
                    }
                }
            }
        }
    }

    /**
     * Look at the preferred languages to determine
     * the current audio and text tracks
     * The audio fallback is the first audio track found
     * The text fallback is NONE
     */
    private fun initCurrentTracks(appDataProvider: AppDataProvider, content: PlayerContent) {
        // For audio, the first track equal to the preferred language is used, otherwise the first
        // audio track. For example, preferring "eng" with [fra, eng] gives eng, and preferring
        // "deu" gives fra. An empty list leaves NONE from `loadTracks`.
        appDataProvider.providePreferredAudioLanguage(content).let {
            val preferredTrack: Track = Track.fromCode(it)
            if (audioTracks.isNotEmpty())
                audioTracks.firstOrNull { t -> t.track == preferredTrack }?.let { matchingTrack ->
                    currentAudioTrack = matchingTrack.track
                } ?: run { currentAudioTrack = audioTracks[0].track }
            Logger.d(LOG_TAG, "Player :: initCurrentTracks :: audio = ${currentAudioTrack?.code3Letters}")
        }
        appDataProvider.providePreferredTextLanguage(content).let {
            val preferredTrack: Track = Track.fromCode(it)
            // For text, the fallback is NONE rather than the first track, so subtitles are chosen
            // only when the preferred language is actually present.
            if (textTracks.isNotEmpty())
                textTracks.firstOrNull { t -> t.track == preferredTrack }?.let { matchingTrack ->
                    currentTextTrack = matchingTrack.track
                }
                    ?: run { currentTextTrack = Track.NONE }
            Logger.d(LOG_TAG, "Player :: initCurrentTracks :: text = ${currentTextTrack?.code3Letters}")
        }
    }
}
