/*
 * Copies settings once from the legacy preferences file into SharedPrefsHelper, then removes old
 * download folders. execute first checks the migratedFromJavaToKotlin flag. It then copies every
 * legacy key and sets the flag, and only after that deletes directories, so a run that gets past
 * the copy is not repeated. Download options that were enabled in the copied values are also
 * pushed to OcsDownloadSupervisor, so its state agrees with the migrated preferences.
 */
package fr.fenroren.ocs.core.domain.migrations

import android.content.Context
import android.content.SharedPreferences

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateKeys
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor

class MigrateAndroidLegacyAppUseCase(
    private val context: Context,
    private val logger: Logger,
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val ocsDownloadSupervisor: OcsDownloadSupervisor
) {
    private val LOG_TAG = MigrateAndroidLegacyAppUseCase::class.java.name

    /**
     * Opened with MODE_PRIVATE; if this file does not exist, Android returns empty preferences and
     * every read below falls back to its default.
     */
    private val oldSharedPreferencesFileName = "com.orange.ocsgo_preferences"

    fun execute() {
        if (!sharedPrefsHelper.migratedFromJavaToKotlin) {
            logger.d(LOG_TAG, "migrate values from old preferences")
            val oldSharedPreferences = context.getSharedPreferences(oldSharedPreferencesFileName, Context.MODE_PRIVATE)
            migratePreferences(oldSharedPreferences)
            // The flag is set before deletion, so a deletion failure, which is caught and logged,
            // never causes the preferences to be copied again.
            sharedPrefsHelper.migratedFromJavaToKotlin = true

            deleteOldDownloadsDirectories()
        }
    }

    private fun migratePreferences(oldSharedPreferences: SharedPreferences) {
        // Holds the legacy key currently being read and is reassigned before each read.
        var str : String;

        str = "bearerToken"
        sharedPrefsHelper.bearerToken = oldSharedPreferences.getString(str, null) ?: ""
        str = "googlecast-introOverlayShown"
        sharedPrefsHelper.castIntroShown = oldSharedPreferences.getBoolean(str, false)
        str = "ocs_state"
        sharedPrefsHelper.state = oldSharedPreferences.getString(str, "") ?: ""
        str = "user_i"
        sharedPrefsHelper.i = oldSharedPreferences.getString(str, "") ?: ""
        str = "user_id"
        sharedPrefsHelper.userId = oldSharedPreferences.getString(str, "") ?: ""
        str = "provider"
        sharedPrefsHelper.providerId = oldSharedPreferences.getString(str, "") ?: ""
        str = "selected_profile_id"
        val selectedProfileId = oldSharedPreferences.getString(str, "") ?: ""
        sharedPrefsHelper.selectedProfileId = selectedProfileId
        str = "orangeAPIToken"
        sharedPrefsHelper.orangeApiToken = oldSharedPreferences.getString(str, "") ?: ""
        // These keys are suffixed with the profile id, so profile "42" reads "language_ocs_42".
        // With no selected profile they cannot be built, and the helper keeps its current language
        // values.
        if (selectedProfileId.isNotEmpty()) {
            str = "language_ocs_$selectedProfileId"
            sharedPrefsHelper.favouriteLanguage = oldSharedPreferences.getString(str, "") ?: ""
            str = "track_audio_$selectedProfileId"
            // Absent keys leave the player language untouched; present ones are converted by
            // Track.fromCode and stored as the three-letter code.
            oldSharedPreferences.getString(str, null)?.let {
                sharedPrefsHelper.setPlayerAudioLanguage(
                    selectedProfileId,
                    Track.fromCode(it).code3Letters
                )
            }
            str = "track_text_$selectedProfileId"
            oldSharedPreferences.getString(str, null)?.let {
                sharedPrefsHelper.setPlayerTextLanguage(
                    selectedProfileId,
                    Track.fromCode(it).code3Letters
                )
            }
        }

        str = "tracking_answer"
        sharedPrefsHelper.trackingAnswered = oldSharedPreferences.getBoolean(str, false)
        str = "tracking_enabled"
        sharedPrefsHelper.trackingEnabled = oldSharedPreferences.getBoolean(str, false)
        str = "tracking_last_change_timestamp"
        sharedPrefsHelper.trackingLastChangeTimeStamp = oldSharedPreferences.getLong(str, 0)
        str = "download_bitrate"
        // The stored string, or an empty one if absent, goes through DownloadBitrateKeys.fromKey,
        // and only the resulting entry's key is saved.
        sharedPrefsHelper.downloadBitrateKey = DownloadBitrateKeys.fromKey(
            oldSharedPreferences.getString(str, "") ?: ""
        ).key
        str = "allow_download_on_mobile_network"
        sharedPrefsHelper.allowDownloadWithMobileData = oldSharedPreferences.getBoolean(str, false)
        str = "allow_storage_on_sdcard"
        sharedPrefsHelper.allowDownloadOnSdCard = oldSharedPreferences.getBoolean(str, false)
        str = "force_sd_quality"
        sharedPrefsHelper.forceSdQuality = oldSharedPreferences.getBoolean(str, false)

        // Only enabled options are forwarded; a false value is never pushed, so the supervisor
        // keeps whatever state it already had.
        if (sharedPrefsHelper.allowDownloadWithMobileData) {
            ocsDownloadSupervisor.switchAllowDownloadWithMobileData(true)
        }
        if (sharedPrefsHelper.allowDownloadOnSdCard) {
            ocsDownloadSupervisor.switchDownloadOnSdCard(true)
        }

        // The old app stored "show modal" flags; the new one stores "never show again"
        str = "show_download_added_modal"
        // An absent key reads as true, which inverts to false, so the modal keeps showing.
        sharedPrefsHelper.newDownloadNeverShowAgain = !oldSharedPreferences.getBoolean(str, true)
        str = "show_favorite_selected_modal"
        sharedPrefsHelper.newFavouriteNeverShowAgain = !oldSharedPreferences.getBoolean(str, true)

        // Start airship
        str = "nb_downloads"
        // Missing counters start at zero.
        sharedPrefsHelper.airshipNbDownloads = oldSharedPreferences.getInt(str, 0)
        str = "nb_streaming"
        sharedPrefsHelper.airshipNbPlays = oldSharedPreferences.getInt(str, 0)
        // End airship
    }

    private fun deleteOldDownloadsDirectories() {
        try {
            // Returns one entry per storage volume, and an entry can be null when a volume is
            // unavailable, hence the safe calls below.
            val allVolumes = context.getExternalFilesDirs(null)
            allVolumes.forEach { volume ->
                volume?.listFiles()?.forEach { file ->
                    val absolutePath = file.absolutePath
                    // Only direct children of each volume's files directory are checked;
                    // ".../files/downloads" matches while ".../files/movies" does not.
                    if (absolutePath.endsWith("/files/downloads")) {
                        file.deleteRecursively()
                    }
                }
            }
        } catch (e: Exception) {
            // An exception on any volume stops the remaining deletions and is only logged, leaving
            // the already-set migration flag in place.
            logger.e(LOG_TAG, "error when delete old downloads directories", e)
        }
    }

}
