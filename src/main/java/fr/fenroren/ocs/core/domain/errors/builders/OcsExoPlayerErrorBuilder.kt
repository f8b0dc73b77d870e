/*
 * Turns one ExoPlaybackException into an OcsError whose client message is a looked-up body
 * followed by a class, a number and a device code, with an error class, ERROR level and a
 * diagnostic errorName. buildOcsError fetches the PLAYER_UNK_ERROR message once and routes on the
 * exception type to the source, renderer, unexpected, out-of-memory or unknown builders. All of
 * them reuse that message and the platforms value held by the instance. Renderer errors pass an
 * ungated type check and then SDK-gated helpers that return null for exceptions they do not
 * recognize, so the first non-null result wins and UNKN-800 is the fallback.
 */
package fr.fenroren.ocs.core.domain.errors.builders

import android.media.DeniedByServerException
import android.media.MediaCasException
import android.media.MediaCodec
import android.media.MediaCryptoException
import android.media.MediaDrm
import android.media.MediaDrmResetException
import android.media.MediaPlayer
import android.media.NotProvisionedException
import android.media.ResourceBusyException
import android.media.UnsupportedSchemeException
import android.os.Build

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.text.SubtitleDecoderException
import com.google.android.exoplayer2.upstream.HttpDataSource

import fr.fenroren.ocs.core.domain.errors.AbstractOcsErrorBuilder
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms

import java.io.EOFException
import java.io.IOException

/**
 * Builder to create an OCS Error object mapped on error raised from [ExoPlayer]
 *
 * @param exoplayerException Exception thrown by ExoPlayer and that is linked to the error
 */
class OcsExoPlayerErrorBuilder(
    private val platforms: Platforms,
    private val exoplayerException: ExoPlaybackException,
    private val defaultTitle: String,
    private val defaultMessage: String,
    private val getMessageUseCase: GetMessageUseCase,
) : AbstractOcsErrorBuilder() {

    /**
     * The method is suspend because GetMessageUseCase.execute is called here and again in the
     * expired-key renderer branch, so callers must run it from a coroutine. The builder holds no
     * mutable state: calling it twice on the same instance repeats the message lookups and walks
     * the same mapping for the same exception.
     */
    override suspend fun buildOcsError(): OcsError {
        // The PLAYER_UNK_ERROR message is fetched before the type is inspected, so every branch,
        // including unknown types, shares this title and body; defaultTitle and defaultMessage are
        // passed with the key. The title from this lookup is kept even in the one branch that
        // fetches a second message for its body.
        val messageModel = getMessageUseCase.execute(MessageKey.PLAYER_UNK_ERROR, defaultTitle, defaultMessage)
        // Each branch reads only the accessor that matches its type. ExoPlaybackException's
        // sourceException and rendererException check the type and throw when it differs, so
        // reading one outside its branch would turn a mapping into a crash. The when always yields
        // an OcsError because every branch, else included, returns one.
        return when (exoplayerException.type) {
            // In getSourceError, InvalidResponseCodeException and InvalidContentTypeException come
            // before their base HttpDataSourceException. That order keeps 835 and 836 from being
            // reported as 834. The response code is kept only in errorName. Unmatched
            // IOExceptions become UNKN-800 tagged TYPE_SOURCE.
            ExoPlaybackException.TYPE_SOURCE -> getSourceError(messageModel, exoplayerException.sourceException)
            // The renderer path never fails to produce an error: an exception left unmatched by
            // the explicit checks and by every SDK-gated helper comes back as UNKN-800 with
            // TYPE_RENDERER in its errorName. So UNKN-800 does not by itself mean the
            // ExoPlaybackException type was unrecognized; errorName tells the cases apart.
            ExoPlaybackException.TYPE_RENDERER -> getRendererError(messageModel, exoplayerException.rendererException)
            // A fixed code, 837, with no detail taken from the exception. An out-of-memory cause
            // (ExoPlayer 2.13+ has no TYPE_OUT_OF_MEMORY) gets a fixed code, 804, under the STREAM
            // class like 837. Any other type, including ones added to ExoPlayer later, goes to the
            // else branch. There it becomes UNKN-800, with the numeric type and the exception class
            // name in errorName.
            ExoPlaybackException.TYPE_UNEXPECTED -> if (exoplayerException.cause is OutOfMemoryError)
                // Only the direct cause is inspected. An OutOfMemoryError nested one level deeper,
                // or a TYPE_UNEXPECTED exception with a null cause, goes to getUnexpectedError and
                // reports 837 with errorName TYPE_UNEXPECTED. Neither builder reads anything from
                // the exception, so the two outcomes differ only in number and errorName.
                getOutOfMemoryError(messageModel) else getUnexpectedError(messageModel)
            else -> getUnknownError(messageModel, exoplayerException)
        }
    }

    /**
     * Resolves a renderer exception in two stages. The first when tests classes without any SDK
     * check and yields null when nothing matches, or when a MediaCodec.CryptoException has a code
     * it does not map. The Elvis chain then tries helpers gated from Q down to LOLLIPOP, each null
     * for exceptions it does not own, ending at UNKN-800 tagged TYPE_RENDERER. Example: a
     * CryptoException with ERROR_FRAME_TOO_LARGE on API 29 is null here, then code 805 under DRM
     * from the Q helper; on API 28 it falls through every helper to UNKN-800.
     */
    @Suppress("DEPRECATION")
    private suspend fun getRendererError(
        messageModel: Message,
        rendererException: Exception,
    ): OcsError =
        when {
            // android.media.MediaCodec.CryptoException
            rendererException is MediaCodec.CryptoException -> {
                // A when stops at its first matching branch, so a CryptoException never reaches
                // the class checks further down. Any errorCode not listed here makes this whole
                // when yield null, which hands ERROR_INSUFFICIENT_SECURITY, ERROR_FRAME_TOO_LARGE
                // and ERROR_LOST_STATE to the Q-gated helper. Codes mapped here never reach that
                // helper, so moving a code between the two lists changes which API levels can
                // report it.
                when (rendererException.errorCode) {
                    // [806] - The output protection levels supported by the device are not sufficient.
                    MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION -> OcsError(
                        clientTitle = messageModel.title,
                        clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-806-${getDeviceCode(platforms)}",
                        errorClass = ErrorClass.DRM.fullValue,
                        errorLevel = OcsError.ErrorLevel.ERROR.value,
                        errorName = "ERROR_INSUFFICIENT_OUTPUT_PROTECTION"
                    )

                    // [811] - A required resource was not able to be allocated.
                    MediaCodec.CryptoException.ERROR_RESOURCE_BUSY -> OcsError(
                        clientTitle = messageModel.title,
                        clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-811-${getDeviceCode(platforms)}",
                        errorClass = ErrorClass.DRM.fullValue,
                        errorLevel = OcsError.ErrorLevel.ERROR.value,
                        errorName = "ERROR_RESOURCE_BUSY"
                    )

                    // [810] - No usable key could be identified for decryption.
                    MediaCodec.CryptoException.ERROR_NO_KEY -> OcsError(
                        clientTitle = messageModel.title,
                        clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-810-${getDeviceCode(platforms)}",
                        errorClass = ErrorClass.DRM.fullValue,
                        errorLevel = OcsError.ErrorLevel.ERROR.value,
                        errorName = "RDR_ERROR_NO_KEY"
                    )

                    // The key used for decryption has expired: the body comes from the dedicated message
                    MediaCodec.CryptoException.ERROR_KEY_EXPIRED -> {
                        // Expired keys use their own message key, looked up with the same
                        // defaults; this second suspend call is why getRendererError is suspend.
                        // The title still comes from the PLAYER_UNK_ERROR message fetched in
                        // buildOcsError, so title and body come from two separate lookups.
                        val keyExpiredMessage =
                            getMessageUseCase.execute(MessageKey.ERROR_KEY_EXPIRED, defaultTitle, defaultMessage)
                        // Unlike every other branch, the client message is the expired-key body
                        // alone, with no class, number or device code appended. The DRM errorClass
                        // and the ERROR_KEY_EXPIRED errorName still identify the case in
                        // diagnostics.
                        OcsError(
                            clientTitle = messageModel.title,
                            clientMessage = keyExpiredMessage.body,
                            errorClass = ErrorClass.DRM.fullValue,
                            errorLevel = OcsError.ErrorLevel.ERROR.value,
                            errorName = "ERROR_KEY_EXPIRED"
                        )
                    }

                    // [812] - The session was not opened before the decryption attempt.
                    MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED -> OcsError(
                        clientTitle = messageModel.title,
                        clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-812-${getDeviceCode(platforms)}",
                        errorClass = ErrorClass.DRM.fullValue,
                        errorLevel = OcsError.ErrorLevel.ERROR.value,
                        errorName = "ERROR_SESSION_NOT_OPENED"
                    )

                    // [813] - The requested operation is not supported.
                    MediaCodec.CryptoException.ERROR_UNSUPPORTED_OPERATION -> OcsError(
                        clientTitle = messageModel.title,
                        clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-813-${getDeviceCode(platforms)}",
                        errorClass = ErrorClass.DRM.fullValue,
                        errorLevel = OcsError.ErrorLevel.ERROR.value,
                        errorName = "ERROR_UNSUPPORTED_OPERATION"
                    )

                    else -> null
                }
            }
            // rendererException is android.media.DeniedByServerException
            rendererException is DeniedByServerException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-814-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.DRM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "DeniedByServerException"
            )
            // rendererException is android.media.MediaCryptoException
            rendererException is MediaCryptoException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-822-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.DRM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "MediaCryptoException"
            )
            // rendererException is com.google.android.exoplayer2.drm.DrmSession.DrmSessionException
            rendererException is DrmSession.DrmSessionException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-826-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.DRM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "DrmSessionException::${rendererException.cause}"
            )
            // rendererException is android.media.NotProvisionedException
            rendererException is NotProvisionedException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-831-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.DRM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "NotProvisionedException"
            )
            // rendererException is android.media.ResourceBusyException
            rendererException is ResourceBusyException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-832-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.DRM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "ResourceBusyException"
            )
            // rendererException is android.media.UnsupportedSchemeException
            rendererException is UnsupportedSchemeException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-833-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.DRM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "UnsupportedSchemeException"
            )
            // rendererException is com.google.android.exoplayer2.text.SubtitleDecoderException
            rendererException is SubtitleDecoderException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.STREAM.shortValue}-843-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.STREAM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "com.google.android.exoplayer2.text.SubtitleDecoderException"
            )

            // rendererException is com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException
            rendererException is MediaCodecRenderer.DecoderInitializationException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.DEVICE.shortValue}-844-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.DEVICE.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "MediaCodecRenderer\$DecoderInitializationException"
            )

            // rendererException is com.google.android.exoplayer2.audio.AudioSink.InitializationException
            rendererException is AudioSink.InitializationException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.DEVICE.shortValue}-845-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.DEVICE.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "AudioSink.InitializationException"
            )

            else -> null
        }
            ?: (
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Reached only when the first stage returned null. The Q helper covers the
                    // CryptoException codes that stage leaves unmapped, plus
                    // MediaDrm.SessionException codes. A non-null result here ends the chain, so
                    // the lower helpers are not called.
                    getDrmFrameworkRendererError(messageModel, rendererException)
                } else {
                    // Below Q this null sends the Elvis operator on to the O gate. A
                    // CryptoException with ERROR_INSUFFICIENT_SECURITY, ERROR_FRAME_TOO_LARGE or
                    // ERROR_LOST_STATE on such a device then matches none of the later helpers and
                    // ends as UNKN-800.
                    null
                })
                    ?: (
                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Tried after the Q stage gave null or was skipped. This helper maps
                            // MediaCas exceptions and MediaPlayer DRM preparation exceptions to
                            // DRM numbers from 815 to 830, and any non-null result stops the chain
                            // here.
                            getMediaCodecDrmRendererError(messageModel, rendererException)
                        } else {
                            // Below O the MediaCas and MediaPlayer DRM cases are skipped entirely,
                            // and the chain continues at the M gate.
                            null
                        })
                            ?: (
                                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // The M helper maps two MediaCodec.CodecException codes to
                                    // DEVICE errors and MediaDrmResetException to 827 under DRM.
                                    // It returns null for everything else, including a
                                    // CodecException with any other code.
                                    getExoplayerDrmRendererError(messageModel, rendererException)
                                } else {
                                    // Below M the chain continues at the LOLLIPOP gate. A
                                    // MediaDrmResetException on such a device therefore reaches
                                    // only the last helper, which does not match it, and becomes
                                    // UNKN-800.
                                    null
                                })
                                    ?: (
                                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            // The last gated helper recognizes only
                                            // MediaDrm.MediaDrmStateException; a null from it
                                            // leads straight to the catch-all.
                                            getMediaNdkRendererError(messageModel, rendererException)
                                        } else {
                                            // With every stage null, getUnknownError receives the
                                            // renderer exception itself, not the
                                            // ExoPlaybackException. errorName therefore holds the
                                            // numeric TYPE_RENDERER value and the renderer
                                            // exception's class name. Example: a CodecException
                                            // whose code the M helper does not map yields unknown
                                            // error, the type value, then
                                            // android.media.MediaCodec$CodecException.
                                            null
                                        })
                                            ?: getUnknownError(
                                                messageModel,
                                                rendererException,
                                                ExoPlaybackException.TYPE_RENDERER
                                            )
                                        )
                                )
                        )
                )

    // android.media.MediaCodec.CryptoException and android.media.MediaDrm.SessionException
    private fun getDrmFrameworkRendererError(messageModel: Message, exception: Exception): OcsError? =
        if (exception is MediaCodec.CryptoException) {
            // Only three codes are mapped here; any other errorCode makes the helper return null.
            // The first stage has already answered for the codes it maps, so this when only sees
            // leftovers. Anything outside these three flows on through the lower helpers, none of
            // which test CryptoException, and ends as UNKN-800.
            when (exception.errorCode) {
                // [807] - The requested security level is not suitable.
                MediaCodec.CryptoException.ERROR_INSUFFICIENT_SECURITY -> OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-807-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DRM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "ERROR_INSUFFICIENT_SECURITY"
                )

                // [805] - The frame sent was too large for the corresponding secured buffer.
                MediaCodec.CryptoException.ERROR_FRAME_TOO_LARGE -> OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-805-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DRM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "ERROR_FRAME_TOO_LARGE"
                )

                // [809] - The state of the hardware authentication token used by a resource has been lost due to an event such as a reboot or a hardware error.
                MediaCodec.CryptoException.ERROR_LOST_STATE -> OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-809-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DRM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "ERROR_LOST_STATE"
                )

                // Unknown error
                else -> null
            }
        } else {
            // android.media.MediaDrm.SessionException
            if (exception is MediaDrm.SessionException) {
                // SessionException is tested only after the CryptoException check fails, since the
                // if/else picks one class. ERROR_UNKNOWN maps to 825 and ERROR_RESOURCE_CONTENTION
                // to 824. Any other code gives null and, with no later helper matching
                // SessionException, ends as UNKN-800.
                when (exception.errorCode) {
                    // [825] - Unknown session error.
                    MediaDrm.SessionException.ERROR_UNKNOWN -> OcsError(
                        clientTitle = messageModel.title,
                        clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-825-${getDeviceCode(platforms)}",
                        errorClass = ErrorClass.DRM.fullValue,
                        errorLevel = OcsError.ErrorLevel.ERROR.value,
                        errorName = "ERROR_UNKNOWN"
                    )

                    // [824] - There are not enough resources to open a new session.
                    MediaDrm.SessionException.ERROR_RESOURCE_CONTENTION -> OcsError(
                        clientTitle = messageModel.title,
                        clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-824-${getDeviceCode(platforms)}",
                        errorClass = ErrorClass.DRM.fullValue,
                        errorLevel = OcsError.ErrorLevel.ERROR.value,
                        errorName = "ERROR_RESOURCE_CONTENTION"
                    )

                    // Unknown error
                    else -> null
                }
            } else {
                // Neither class matched, so null lets getRendererError try the O-gated helper
                // next.
                null
            }
        }

    // exception is android.media.MediaCasException or a MediaPlayer DRM exception
    private fun getMediaCodecDrmRendererError(messageModel: Message, exception: Exception): OcsError? =
        when (exception) {
            // [815] - MediaCas request denied by the server
            is MediaCasException.DeniedByServerException ->
                OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-815-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DRM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "MediaCasException.DeniedByServerException"
                )

            // [816] - MediaCas object not provisioned
            is MediaCasException.NotProvisionedException ->
                OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-816-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DRM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "MediaCasException.NotProvisionedException"
                )

            // [817] - The resource was busy being used by someone else
            is MediaCasException.ResourceBusyException ->
                OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-817-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DRM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "MediaCasException.ResourceBusyException"
                )

            // [818] - Thrown if the given CA_system_id is not supported by the plugin
            is MediaCasException.UnsupportedCasException ->
                OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-818-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DRM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "MediaCasException.UnsupportedCasException"
                )

            // [819] - Base class for MediaCas runtime exceptions.
            is MediaCasException ->
                OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-819-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DRM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "Base class for MediaCas runtime exceptions"
                )

            // [828] - No DRM scheme available
            is MediaPlayer.NoDrmSchemeException ->
                OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-828-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DRM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "MediaPlayer.NoDrmSchemeException"
                )

            // [829] - If drm preparation fails due to a network error
            is MediaPlayer.ProvisioningNetworkErrorException ->
                OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-829-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DRM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "MediaPlayer.ProvisioningNetworkErrorException"
                )

            // [830] - If drm preparation fails due to a problem in the drm server
            is MediaPlayer.ProvisioningServerErrorException ->
                OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-830-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DRM.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "MediaPlayer.ProvisioningServerErrorException"
                )

            else -> null
        }

    // exception is android.media.MediaCodec.CodecException or android.media.MediaDrmResetException
    private fun getExoplayerDrmRendererError(messageModel: Message, exception: Exception): OcsError? =
        if (exception is MediaCodec.CodecException) {
            // Both CodecException codes are reported under the DEVICE class rather than DRM,
            // unlike the MediaDrmResetException branch below. errorName holds the constant name,
            // not the numeric code. Any other code returns null, and since the LOLLIPOP helper
            // does not test CodecException, that exception ends as UNKN-800.
            when (exception.errorCode) {
                // [820] - Insufficient resources to create or configure a MediaCodec instance.
                MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE -> OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DEVICE.shortValue}-820-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DEVICE.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "ERROR_INSUFFICIENT_RESOURCE"
                )

                // [821] - Codec resources were reclaimed by the system to serve a higher priority request, potentially a higher priority codec instance.
                // In this situation, the codec must be released and, if desired, a new instance created and configured.
                MediaCodec.CodecException.ERROR_RECLAIMED -> OcsError(
                    clientTitle = messageModel.title,
                    clientMessage = "${messageModel.body} ${ErrorClass.DEVICE.shortValue}-821-${getDeviceCode(platforms)}",
                    errorClass = ErrorClass.DEVICE.fullValue,
                    errorLevel = OcsError.ErrorLevel.ERROR.value,
                    errorName = "ERROR_RECLAIMED"
                )

                // Unknown error
                else -> null
            }
        } else if (exception is MediaDrmResetException) {
            // [827] - If the mediadrm server process has crashed and restarted
            OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-827-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.DRM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "MediaDrmResetException"
            )
        } else {
            // The exception is neither a CodecException nor a MediaDrmResetException, so null
            // passes control to the LOLLIPOP-gated helper.
            null
        }

    // exception is android.media.MediaDrm.MediaDrmStateException
    private fun getMediaNdkRendererError(messageModel: Message, exception: Exception): OcsError? =
        if (exception is MediaDrm.MediaDrmStateException) {
            // [823] - A MediaDrm error was encountered.
            OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-823-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.DRM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "MediaDrm.MediaDrmStateException"
            )
        } else {
            // Null here signals getRendererError to build the UNKN-800 fallback tagged
            // TYPE_RENDERER, carrying this exception's class name.
            null
        }

    /**
     * Create OCS Error linked to file source errors (TYPE_SOURCE)
     *
     * @param exception [IOException]
     */
    private fun getSourceError(messageModel: Message, exception: IOException): OcsError =
        when (exception) {
            is HttpDataSource.InvalidResponseCodeException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.STREAM.shortValue}-835-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.STREAM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "HttpDataSource.InvalidResponseCodeException::${exception.responseCode}"
            )

            is HttpDataSource.InvalidContentTypeException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.STREAM.shortValue}-836-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.STREAM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "HttpDataSource.InvalidContentTypeException"
            )

            is HttpDataSource.HttpDataSourceException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.STREAM.shortValue}-834-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.STREAM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "HttpDataSource.HttpDataSourceException"
            )

            is EOFException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.STREAM.shortValue}-846-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.STREAM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "java.io.EOFException"
            )

            is DrmSession.DrmSessionException -> OcsError(
                clientTitle = messageModel.title,
                clientMessage = "${messageModel.body} ${ErrorClass.DRM.shortValue}-826-${getDeviceCode(platforms)}",
                errorClass = ErrorClass.DRM.fullValue,
                errorLevel = OcsError.ErrorLevel.ERROR.value,
                errorName = "DrmSessionException::${exception.cause}"
            )

            else -> getUnknownError(messageModel, exception, ExoPlaybackException.TYPE_SOURCE)
        }

    /**
     * Create OCS Error linked to unexpected errors (TYPE_UNEXPECTED)
     */
    private fun getUnexpectedError(messageModel: Message): OcsError = OcsError(
        clientTitle = messageModel.title,
        clientMessage = "${messageModel.body} ${ErrorClass.STREAM.shortValue}-837-${getDeviceCode(platforms)}",
        errorClass = ErrorClass.STREAM.fullValue,
        errorLevel = OcsError.ErrorLevel.ERROR.value,
        errorName = "TYPE_UNEXPECTED"
    )

    /**
     * Create OCS Error linked to out of memory errors (TYPE_OUT_OF_MEMORY)
     */
    private fun getOutOfMemoryError(messageModel: Message): OcsError = OcsError(
        clientTitle = messageModel.title,
        clientMessage = "${messageModel.body} ${ErrorClass.STREAM.shortValue}-804-${getDeviceCode(platforms)}",
        errorClass = ErrorClass.STREAM.fullValue,
        errorLevel = OcsError.ErrorLevel.ERROR.value,
        errorName = "TYPE_OUT_OF_MEMORY"
    )

    /**
     * Create OCS Error linked to unknown errors.
     */
    private fun getUnknownError(messageModel: Message, exception: ExoPlaybackException): OcsError = OcsError(
        clientTitle = messageModel.title,
        clientMessage = "${messageModel.body} ${ErrorClass.UNKN.shortValue}-800-${getDeviceCode(platforms)}",
        errorClass = ErrorClass.UNKN.fullValue,
        errorLevel = OcsError.ErrorLevel.ERROR.value,
        errorName = "unknown error::${exception.type}::${exception::class.java.name}"
    )

    /**
     * Create OCS Error linked to unknown errors.
     *
     * This returns an OCS Error linked to an exception that was not mapped, tagged with the given error type.
     */
    private fun getUnknownError(messageModel: Message, exception: Exception, type: Int): OcsError = OcsError(
        clientTitle = messageModel.title,
        clientMessage = "${messageModel.body} ${ErrorClass.UNKN.shortValue}-800-${getDeviceCode(platforms)}",
        errorClass = ErrorClass.UNKN.fullValue,
        errorLevel = OcsError.ErrorLevel.ERROR.value,
        errorName = "unknown error::$type::${exception::class.java.name}"
    )
}
