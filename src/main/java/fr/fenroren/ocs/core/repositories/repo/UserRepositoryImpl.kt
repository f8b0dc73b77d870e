/*
 * Stores user session values and app preferences by forwarding each suspend getter and setter of
 * UserRepository to a matching property of SharedPrefsHelper. The class keeps no state of its own,
 * so every read goes back to the helper and sees the latest write made through that helper.
 * Nothing here switches threads or adds locking; each call is a direct property access on the
 * helper.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateKeys

class UserRepositoryImpl(
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val logger: Logger
) : UserRepository {
    /**
     * Null is turned into an empty string before writing, and the i, userId, providerId,
     * bearerToken and orangeApiToken setters follow the same rule; for example
     * setLocaleState(null) writes "", so callers checking for a cleared value should treat an
     * empty string as unset, not only null.
     */
    override suspend fun setLocaleState(state: String?) {
        sharedPrefsHelper.state = state ?: ""
    }

    /**
     * Reads the helper property directly with no fallback, so any default for a value never
     * written comes from the helper.
     */
    override suspend fun getLocaleState(): String? {
        return sharedPrefsHelper.state
    }

    override suspend fun setLocaleI(i: String?) {
        sharedPrefsHelper.i = i ?: ""
    }

    override suspend fun getLocaleI(): String? {
        return sharedPrefsHelper.i
    }

    override suspend fun setLocaleUserId(userId: String?) {
        sharedPrefsHelper.userId = userId ?: ""
    }

    override suspend fun getLocaleUserId(): String? {
        return sharedPrefsHelper.userId
    }

    override suspend fun setLocaleProviderId(providerId: String?) {
        sharedPrefsHelper.providerId = providerId ?: ""
    }

    override suspend fun getLocaleProviderId(): String? {
        return sharedPrefsHelper.providerId
    }

    /**
     * The token is written as given, with only the null rule applied; nothing here trims or
     * validates it.
     */
    override suspend fun setLocaleBearerToken(bearerToken: String?) {
        sharedPrefsHelper.bearerToken = bearerToken ?: ""
    }

    override suspend fun getLocaleBearerToken(): String? {
        return sharedPrefsHelper.bearerToken
    }

    override suspend fun setLocaleExternalSubscription(externalSubscribed: Boolean) {
        sharedPrefsHelper.externalSubscription = externalSubscribed
    }

    override suspend fun getLocaleExternalSubscription(): Boolean {
        return sharedPrefsHelper.externalSubscription
    }

    /**
     * Only the entry's key string is stored, not the entry itself, so the read below round-trips
     * only while each key maps back to a single entry.
     */
    override suspend fun setLocaleDownloadBitrateKey(downloadBitrateKey: DownloadBitrateKeys) {
        sharedPrefsHelper.downloadBitrateKey = downloadBitrateKey.key
    }

    /**
     * DownloadBitrateKeys.fromKey turns the stored key back into an entry.
     */
    override suspend fun getLocaleDownloadBitrateKey(): DownloadBitrateKeys {
        return DownloadBitrateKeys.fromKey(sharedPrefsHelper.downloadBitrateKey)
    }

    override suspend fun setLocaleAllowDownloadWithMobileData(allowDownloadWithMobileData: Boolean) {
        sharedPrefsHelper.allowDownloadWithMobileData = allowDownloadWithMobileData
    }

    override suspend fun getLocaleAllowDownloadWithMobileData(): Boolean {
        return sharedPrefsHelper.allowDownloadWithMobileData
    }

    override suspend fun setLocaleAllowDownloadOnSdCard(allowDownloadOnSdCard: Boolean) {
        sharedPrefsHelper.allowDownloadOnSdCard = allowDownloadOnSdCard
    }

    override suspend fun getLocaleAllowDownloadOnSdCard(): Boolean {
        return sharedPrefsHelper.allowDownloadOnSdCard
    }

    override suspend fun setLocaleForceSdQuality(forceSdQuality: Boolean) {
        sharedPrefsHelper.forceSdQuality = forceSdQuality
    }

    override suspend fun getLocaleForceSdQuality(): Boolean {
        return sharedPrefsHelper.forceSdQuality
    }

    /**
     * Unlike the other String setters, this parameter is non-null and is written without any
     * coalescing.
     */
    override suspend fun setLocaleSelectedProfileId(profileId: String) {
        sharedPrefsHelper.selectedProfileId = profileId
    }

    override suspend fun getLocaleSelectedProfileId(): String {
        return sharedPrefsHelper.selectedProfileId
    }

    override suspend fun setLocaleOrangeApiToken(orangeApiToken: String?) {
        sharedPrefsHelper.orangeApiToken = orangeApiToken ?: ""
    }

    override suspend fun getLocaleOrangeApiToken(): String? {
        return sharedPrefsHelper.orangeApiToken
    }

    /**
     * The download and favourite never-show-again flags are separate booleans; setting one leaves
     * the other unchanged.
     */
    override suspend fun setNewDownloadNeverShowAgain(neverShowAgain: Boolean) {
        sharedPrefsHelper.newDownloadNeverShowAgain = neverShowAgain
    }

    override suspend fun getNewDownloadNeverShowAgain(): Boolean {
        return sharedPrefsHelper.newDownloadNeverShowAgain
    }

    override suspend fun setNewFavouriteNeverShowAgain(neverShowAgain: Boolean) {
        sharedPrefsHelper.newFavouriteNeverShowAgain = neverShowAgain
    }

    override suspend fun getNewFavouriteNeverShowAgain(): Boolean {
        return sharedPrefsHelper.newFavouriteNeverShowAgain
    }

    override suspend fun setTrackingAnswered(answered: Boolean) {
        sharedPrefsHelper.trackingAnswered = answered
    }

    override suspend fun getTrackingAnswered(): Boolean {
        return sharedPrefsHelper.trackingAnswered
    }

    /**
     * This does not update trackingAnswered or the change timestamp, so callers recording a
     * tracking choice must call those setters as well.
     */
    override suspend fun setTrackingEnabled(enabled: Boolean) {
        sharedPrefsHelper.trackingEnabled = enabled
    }

    override suspend fun getTrackingEnabled(): Boolean {
        return sharedPrefsHelper.trackingEnabled
    }

    /**
     * Calls the helper's removal method instead of writing false, so it is a different operation
     * from setTrackingEnabled(false).
     */
    override suspend fun removeTrackingEnabled() {
        sharedPrefsHelper.removeTrackingEnabled()
    }

    /**
     * The timestamp is stored as passed; this class neither creates it nor checks its unit or
     * range.
     */
    override suspend fun setTrackingLastChangeTimeStamp(timeStamp: Long) {
        sharedPrefsHelper.trackingLastChangeTimeStamp = timeStamp
    }

    override suspend fun getTrackingLastChangeTimeStamp(): Long {
        return sharedPrefsHelper.trackingLastChangeTimeStamp
    }

    override suspend fun setCastIntroShown(isCastIntroShown: Boolean) {
        sharedPrefsHelper.castIntroShown = isCastIntroShown
    }

    override suspend fun getCastIntroShown(): Boolean {
        return sharedPrefsHelper.castIntroShown
    }
}
