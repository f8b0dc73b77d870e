/*
 * Turns an ExoPlayer playback failure into an ErrorInfo: a label string paired with one of four
 * coarse classes (UNKN, STREAM, DRM, DEVICE). The constructor computes the result once in init and
 * keeps it in errorInfo. Source failures go to getErrorInfoFromSourceType, renderer failures go to
 * getErrorInfoFromRendererType, and any other type is labelled inline. The renderer path runs
 * ordered type and error-code checks, guards newer platform classes behind SDK_INT, and falls back
 * to the exception's class name under UNKN, so the result is never null.
 */
package fr.fenroren.ocs.ocsplayer.core.models.errors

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

import java.io.EOFException
import java.io.IOException

/*
 * YouboraError returns the error class and the error code for a specific exoplayer error.
 *
 * The returned error info represents the exoplayer class error name together with its error class.
 */
class YouboraError(exoplayerException: ExoPlaybackException) {

    /**
     * Assigned exactly once, in init, and read-only afterwards, so every reader sees the same
     * mapping for this exception.
     */
    val errorInfo: ErrorInfo

    /**
     * Every ErrorInfo built in this class takes one of these four strings as its class argument.
     */
    companion object {
        val ERROR_CLASS_UNKN = "UNKN"  // Unknown or unmatched exo errors
        val ERROR_CLASS_STREAM = "STREAM"
        val ERROR_CLASS_DRM = "DRM"
        val ERROR_CLASS_DEVICE = "DEVICE"
    }


    /**
     * Runs during construction, so errorInfo is set as soon as the object exists and no separate
     * call is needed.
     */
    init {
        // Check the error type
        errorInfo = when (exoplayerException.type) {
            ExoPlaybackException.TYPE_SOURCE -> {
                // This typed accessor is read only inside the branch matching the exception type,
                // because ExoPlaybackException checks the type before returning the cause.
                val sourceException = exoplayerException.sourceException
                // The IOException may be: HttpDataSourceException, InvalidResponseCodeException, DrmSessionException
                getErrorInfoFromSourceType(sourceException)
            }

            ExoPlaybackException.TYPE_RENDERER -> {
                val rendererException = exoplayerException.rendererException
                // The rendererException may be: SubtitleDecoderException,
                // DecoderInitializationException, AudioSink.InitializationException,
                // but also: MediaCodec CryptoException and DrmSession DrmSessionException (depending on the android version).
                getErrorInfoFromRendererType(rendererException)
            }

            // Unexpected errors count as stream failures; any other type keeps its class name under
            // UNKN. (ExoPlayer 2.14 has no out-of-memory error type any more.)
            ExoPlaybackException.TYPE_UNEXPECTED -> ErrorInfo("TYPE_UNEXPECTED", ERROR_CLASS_STREAM)

            else -> ErrorInfo(exoplayerException::class.java.name, ERROR_CLASS_UNKN)
        }
    }

    /*
     * Return the mediacodec renderer exception info
     */
    private fun getErrorInfoFromRendererType(rendererException: Exception): ErrorInfo {
        // Null means "not matched yet". Each later block runs only while it is still null, so the
        // first matching check wins and the order of the blocks decides the label.
        var errorInfo: ErrorInfo? = null
        val isCryptoException = rendererException is MediaCodec.CryptoException

        // Check MediaCodec exceptions
        if (isCryptoException) {
            // Codes outside these six give null, which lets the API 29 block try the newer codes.
            // For example, ERROR_LOST_STATE on an API 29 device falls through here and is labelled
            // there. Note that ERROR_NO_KEY alone gets an "RDR_" prefix.
            errorInfo = when ((rendererException as MediaCodec.CryptoException).errorCode) {
                MediaCodec.CryptoException.ERROR_NO_KEY -> ErrorInfo("RDR_ERROR_NO_KEY", ERROR_CLASS_DRM)
                MediaCodec.CryptoException.ERROR_KEY_EXPIRED -> ErrorInfo("ERROR_KEY_EXPIRED", ERROR_CLASS_DRM)
                MediaCodec.CryptoException.ERROR_RESOURCE_BUSY -> ErrorInfo("ERROR_RESOURCE_BUSY", ERROR_CLASS_DRM)
                MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION -> ErrorInfo("ERROR_INSUFFICIENT_OUTPUT_PROTECTION", ERROR_CLASS_DRM)
                MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED -> ErrorInfo("ERROR_SESSION_NOT_OPENED", ERROR_CLASS_DRM)
                MediaCodec.CryptoException.ERROR_UNSUPPORTED_OPERATION -> ErrorInfo("ERROR_UNSUPPORTED_OPERATION", ERROR_CLASS_DRM)
                else -> null
            }
        } else if (rendererException is DeniedByServerException) {
            errorInfo = ErrorInfo("DeniedByServerException", ERROR_CLASS_DRM)
        } else if (rendererException is MediaCryptoException) {
            errorInfo = ErrorInfo("MediaCryptoException", ERROR_CLASS_DRM)
        } else if (rendererException is NotProvisionedException) {
            errorInfo = ErrorInfo("NotProvisionedException", ERROR_CLASS_DRM)
        } else if (rendererException is UnsupportedSchemeException) {
            errorInfo = ErrorInfo("UnsupportedSchemeException", ERROR_CLASS_DRM)
        } else if (rendererException is DrmSession.DrmSessionException) {
            // The string template embeds the cause's toString. A DrmSessionException with no cause
            // gives the label "DrmSessionException::null".
            errorInfo = ErrorInfo("DrmSessionException::${rendererException.cause}", ERROR_CLASS_DRM)
        } else if (rendererException is SubtitleDecoderException) {
            errorInfo = ErrorInfo("com.google.android.exoplayer2.text.SubtitleDecoderException", ERROR_CLASS_STREAM)
        } else if (rendererException is MediaCodecRenderer.DecoderInitializationException) {
            // The backslash escapes the template sign, so the label is the literal binary name
            // MediaCodecRenderer$DecoderInitializationException.
            errorInfo = ErrorInfo("MediaCodecRenderer\$DecoderInitializationException", ERROR_CLASS_DEVICE)
        } else if (rendererException is AudioSink.InitializationException) {
            errorInfo = ErrorInfo("AudioSink.InitializationException", ERROR_CLASS_DEVICE)
        }

        // API 29
        if (errorInfo == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This reuses the earlier flag. A CryptoException whose code matched neither set stays
            // null and later gets its class name under UNKN.
            if (isCryptoException) {
                errorInfo = when ((rendererException as MediaCodec.CryptoException).errorCode) {
                    MediaCodec.CryptoException.ERROR_INSUFFICIENT_SECURITY -> ErrorInfo("ERROR_INSUFFICIENT_SECURITY", ERROR_CLASS_DRM)
                    MediaCodec.CryptoException.ERROR_FRAME_TOO_LARGE -> ErrorInfo("ERROR_FRAME_TOO_LARGE", ERROR_CLASS_DRM)
                    MediaCodec.CryptoException.ERROR_LOST_STATE -> ErrorInfo("ERROR_LOST_STATE", ERROR_CLASS_DRM)
                    else -> null
                }
            } else if (rendererException is MediaDrm.SessionException) {
                // The is-check above smart-casts rendererException, so errorCode is read without
                // an explicit cast.
                errorInfo = when (rendererException.errorCode) {
                    MediaDrm.SessionException.ERROR_UNKNOWN -> ErrorInfo("ERROR_UNKNOWN", ERROR_CLASS_DRM)
                    MediaDrm.SessionException.ERROR_RESOURCE_CONTENTION -> ErrorInfo("ERROR_RESOURCE_CONTENTION", ERROR_CLASS_DRM)
                    else -> null
                }
            }
        }

        // API 26
        if (errorInfo == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The MediaCasException subclasses are tested before the base class. If the base check
            // came first, every subclass would get the generic base label.
            if (rendererException is MediaCasException.DeniedByServerException) {
                errorInfo = ErrorInfo("MediaCasException.DeniedByServerException", ERROR_CLASS_DRM)
            } else if (rendererException is MediaCasException.NotProvisionedException) {
                errorInfo = ErrorInfo("MediaCasException.NotProvisionedException", ERROR_CLASS_DRM)
            } else if (rendererException is MediaCasException.ResourceBusyException) {
                errorInfo = ErrorInfo("MediaCasException.ResourceBusyException", ERROR_CLASS_DRM)
            } else if (rendererException is MediaCasException.UnsupportedCasException) {
                errorInfo = ErrorInfo("MediaCasException.UnsupportedCasException", ERROR_CLASS_DRM)
            } else if (rendererException is MediaCasException) {
                errorInfo = ErrorInfo("Base class for MediaCas runtime exceptions", ERROR_CLASS_DRM)
            } else if (rendererException is MediaPlayer.NoDrmSchemeException) {
                errorInfo = ErrorInfo("MediaPlayer.NoDrmSchemeException", ERROR_CLASS_DRM)
            } else if (rendererException is MediaPlayer.ProvisioningNetworkErrorException) {
                errorInfo = ErrorInfo("MediaPlayer.ProvisioningNetworkErrorException", ERROR_CLASS_DRM)
            } else if (rendererException is MediaPlayer.ProvisioningServerErrorException) {
                errorInfo = ErrorInfo("MediaPlayer.ProvisioningServerErrorException", ERROR_CLASS_DRM)
            }
        }

        // API 23
        if (errorInfo == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the two resource codes count as DEVICE. Any other CodecException code stays
            // null here, and no later block matches it, so it ends as
            // "android.media.MediaCodec$CodecException" under UNKN.
            if (rendererException is MediaCodec.CodecException) {
                errorInfo = when (rendererException.errorCode) {
                    MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE -> ErrorInfo("ERROR_INSUFFICIENT_RESOURCE", ERROR_CLASS_DEVICE)
                    MediaCodec.CodecException.ERROR_RECLAIMED -> ErrorInfo("ERROR_RECLAIMED", ERROR_CLASS_DEVICE)
                    else -> null
                }
            } else if (rendererException is MediaDrmResetException) {
                errorInfo = ErrorInfo("MediaDrmResetException", ERROR_CLASS_DRM)
            }
        }

        // API 21
        if (errorInfo == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rendererException is MediaDrm.MediaDrmStateException) {
            // The check uses only the exception's type, with no error code, so every
            // MediaDrmStateException still unmatched at this point gets the same label.
            errorInfo = ErrorInfo("MediaDrm.MediaDrmStateException", ERROR_CLASS_DRM)
        }

        // API 19
        if (errorInfo == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rendererException is ResourceBusyException) {
            errorInfo = ErrorInfo("ResourceBusyException", ERROR_CLASS_DRM)
        }

        // Make sure errorInfo is not null
        if (errorInfo == null) {
            // The fallback uses the runtime class's fully qualified binary name, so unknown
            // renderer failures stay distinguishable instead of sharing one generic label.
            errorInfo = ErrorInfo(rendererException::class.java.name, ERROR_CLASS_UNKN)
        }

        // The null check just above lets Kotlin smart-cast the local var, so the non-null return
        // type holds without a !! operator.
        return errorInfo
    }

    /*
     * Return the source type exception info
     */
    private fun getErrorInfoFromSourceType(sourceException: IOException): ErrorInfo {
        // The first matching branch wins. InvalidResponseCodeException and
        // InvalidContentTypeException are subclasses of HttpDataSourceException, so they must come
        // before it or they would get its label. For example, an HTTP 404 gives
        // "HttpDataSource.InvalidResponseCodeException::404" with class STREAM, while a
        // DrmSessionException surfacing as a source error gets class DRM.
        return when (sourceException) {
            is HttpDataSource.InvalidResponseCodeException -> ErrorInfo("HttpDataSource.InvalidResponseCodeException::${sourceException.responseCode}", ERROR_CLASS_STREAM)
            is HttpDataSource.InvalidContentTypeException -> ErrorInfo("HttpDataSource.InvalidContentTypeException", ERROR_CLASS_STREAM)
            is HttpDataSource.HttpDataSourceException -> ErrorInfo("HttpDataSource.HttpDataSourceException", ERROR_CLASS_STREAM)
            is EOFException -> ErrorInfo("java.io.EOFException", ERROR_CLASS_STREAM)
            is DrmSession.DrmSessionException -> ErrorInfo("DrmSessionException::${sourceException.cause}", ERROR_CLASS_DRM)
            else -> ErrorInfo(sourceException::class.java.name, ERROR_CLASS_UNKN)
        }
    }
}
