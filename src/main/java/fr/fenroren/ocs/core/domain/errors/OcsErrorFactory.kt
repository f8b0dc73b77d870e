/*
 * Maps playback, player-init, API and download failures to an OcsError by building the matching
 * builder and awaiting its buildOcsError. Overloads of getOcsError are chosen by the type of the
 * second argument, and for API failures ErrorOrigin then picks one of six builders. The factory
 * holds no state beyond its two dependencies, and each call creates a new builder, so calls do not
 * depend on each other or on their order. Every builder receives the platform and the default
 * title and message.
 */
package fr.fenroren.ocs.core.domain.errors

import com.google.android.exoplayer2.ExoPlaybackException

import fr.fenroren.ocs.core.domain.errors.builders.OcsApiAuthErrorBuilder
import fr.fenroren.ocs.core.domain.errors.builders.OcsApiBookmarkErrorBuilder
import fr.fenroren.ocs.core.domain.errors.builders.OcsApiPlayErrorBuilder
import fr.fenroren.ocs.core.domain.errors.builders.OcsApiProfileErrorBuilder
import fr.fenroren.ocs.core.domain.errors.builders.OcsApiRmoErrorBuilder
import fr.fenroren.ocs.core.domain.errors.builders.OcsApiStreamControlErrorBuilder
import fr.fenroren.ocs.core.domain.errors.builders.OcsDownloadErrorBuilder
import fr.fenroren.ocs.core.domain.errors.builders.OcsExoPlayerErrorBuilder
import fr.fenroren.ocs.core.domain.errors.builders.OcsGenericPlayerErrorBuilder
import fr.fenroren.ocs.core.domain.errors.builders.OcsPlayerErrorBuilder
import fr.fenroren.ocs.core.domain.errors.builders.OcsPlayerInitErrorBuilder
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerInitError
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorType
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ApiPlayErrorDtoParser

/**
 * getMessageUseCase goes to every builder except the generic-player and download ones, and
 * apiPlayErrorDtoParser goes only to the API_PLAY builder.
 */
class OcsErrorFactory(
    private val getMessageUseCase: GetMessageUseCase,
    private val apiPlayErrorDtoParser: ApiPlayErrorDtoParser
) {
    /**
     * Selects which API builder the multi-argument getOcsError uses, with exactly one branch per
     * value.
     */
    enum class ErrorOrigin {
        API_PLAY, API_RMO, API_AUTH, API_STRMCTRL, API_BOOKMARK, API_PROFILE
    }

    /**
     * Passed unchanged to OcsPlayerErrorBuilder, and TV_OUTPUT is its only value.
     */
    enum class PlayerErrorType {
        TV_OUTPUT
    }

    /**
     * Chosen when the failure is an ExoPlaybackException, which is passed whole to the builder.
     */
    suspend fun getOcsError(
        platforms: Platforms,
        exoplayerException: ExoPlaybackException,
        defaultTitle: String,
        defaultMessage: String
    ): OcsError {
        return OcsExoPlayerErrorBuilder(
            platforms,
            exoplayerException,
            defaultTitle,
            defaultMessage,
            getMessageUseCase
        ).buildOcsError()
    }

    /**
     * Overload for a PlayerInitError value, which is forwarded with the same defaults and message
     * use case.
     */
    suspend fun getOcsError(
        platforms: Platforms,
        playerInitError: PlayerInitError,
        defaultTitle: String,
        defaultMessage: String
    ): OcsError {
        return OcsPlayerInitErrorBuilder(
            platforms,
            playerInitError,
            defaultTitle,
            defaultMessage,
            getMessageUseCase
        ).buildOcsError()
    }

    suspend fun getOcsError(
        platforms: Platforms,
        playerErrorType: PlayerErrorType,
        defaultTitle: String,
        defaultMessage: String
    ): OcsError {
        return OcsPlayerErrorBuilder(
            platforms,
            playerErrorType,
            defaultTitle,
            defaultMessage,
            getMessageUseCase
        ).buildOcsError()
    }

    /**
     * errorCode and the nullable exception are forwarded unchanged to whichever builder
     * errorOrigin selects.
     */
    suspend fun getOcsError(
        platforms: Platforms,
        errorOrigin: ErrorOrigin,
        errorCode: Int,
        errorResponse: String?,
        exception: Exception?,
        defaultTitle: String,
        defaultMessage: String
    ): OcsError {
        // The when is used as the return value, so it must be exhaustive: adding an ErrorOrigin
        // constant will not compile until a branch is added here.
        return when (errorOrigin) {
            // Only this branch uses errorResponse, with null turned into an empty string, and only
            // this branch gets the parser. The other five branches ignore errorResponse.
            ErrorOrigin.API_PLAY -> OcsApiPlayErrorBuilder(
                platforms,
                errorCode,
                errorResponse.orEmpty(),
                exception,
                defaultTitle,
                defaultMessage,
                getMessageUseCase,
                apiPlayErrorDtoParser
            ).buildOcsError()
            // The RMO, AUTH, STRMCTRL, BOOKMARK and PROFILE builders all take the same arguments
            // in the same order: code, optional exception, defaults and message use case.
            ErrorOrigin.API_RMO -> OcsApiRmoErrorBuilder(
                platforms,
                errorCode,
                exception,
                defaultTitle,
                defaultMessage,
                getMessageUseCase
            ).buildOcsError()
            ErrorOrigin.API_AUTH -> OcsApiAuthErrorBuilder(
                platforms,
                errorCode,
                exception,
                defaultTitle,
                defaultMessage,
                getMessageUseCase
            ).buildOcsError()
            ErrorOrigin.API_STRMCTRL -> OcsApiStreamControlErrorBuilder(
                platforms,
                errorCode,
                exception,
                defaultTitle,
                defaultMessage,
                getMessageUseCase
            ).buildOcsError()
            ErrorOrigin.API_BOOKMARK -> OcsApiBookmarkErrorBuilder(
                platforms,
                errorCode,
                exception,
                defaultTitle,
                defaultMessage,
                getMessageUseCase
            ).buildOcsError()
            ErrorOrigin.API_PROFILE -> OcsApiProfileErrorBuilder(
                platforms,
                errorCode,
                exception,
                defaultTitle,
                defaultMessage,
                getMessageUseCase
            ).buildOcsError()
        }
    }

    /**
     * This has a separate name, not an overload, and its builder takes neither getMessageUseCase
     * nor an error code.
     */
    suspend fun getOcsGenericPlayerError(
        platforms: Platforms,
        exception: Exception,
        defaultTitle: String,
        defaultMessage: String
    ): OcsError {
        return OcsGenericPlayerErrorBuilder(
            platforms,
            exception,
            defaultTitle,
            defaultMessage
        ).buildOcsError()
    }

    /**
     * Download failures are keyed by DownloadErrorType, and like the generic case this builder
     * gets no getMessageUseCase.
     */
    suspend fun getOcsError(
        platforms: Platforms,
        downloadErrorType: DownloadErrorType,
        defaultTitle: String,
        defaultMessage: String
    ): OcsError {
        return OcsDownloadErrorBuilder(
            platforms,
            downloadErrorType,
            defaultTitle,
            defaultMessage
        ).buildOcsError()
    }
}
