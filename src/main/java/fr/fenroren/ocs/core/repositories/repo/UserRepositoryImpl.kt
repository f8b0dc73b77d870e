package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateKeys

/**
 * Delegates every call to SharedPrefsHelper, so a setter's value is what the matching getter reads
 * back. String getters are nullable, while the Boolean and Long getters always return a non-null
 * value.
 */
class UserRepositoryImpl(
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val logger: Logger
) : UserRepository {
    override suspend fun setLocaleState(state: String) {
        sharedPrefsHelper.setState(state)
    }

    override suspend fun getLocaleState(): String? {
        return sharedPrefsHelper.getState()
    }

    override suspend fun setLocaleI(i: String) {
        sharedPrefsHelper.setI(i)
    }

    override suspend fun getLocaleI(): String? {
        return sharedPrefsHelper.getI()
    }

    override suspend fun setLocaleUserId(userId: String) {
        sharedPrefsHelper.setUserId(userId)
    }

    override suspend fun getLocaleUserId(): String? {
        return sharedPrefsHelper.getUserId()
    }

    override suspend fun setLocaleProviderId(providerId: String) {
        sharedPrefsHelper.setProviderId(providerId)
    }

    override suspend fun getLocaleProviderId(): String? {
        return sharedPrefsHelper.getProviderId()
    }

    override suspend fun setLocaleBearerToken(bearerToken: String) {
        sharedPrefsHelper.setBearerToken(bearerToken)
    }

    override suspend fun getLocaleBearerToken(): String? {
        return sharedPrefsHelper.getBearerToken()
    }

    override suspend fun setLocaleExternalSubscription(externalSubscribed: Boolean) {
        sharedPrefsHelper.setExternalSubscription(externalSubscribed)
    }

    override suspend fun getLocaleExternalSubscription(): Boolean {
        return sharedPrefsHelper.getExternalSubscription()
    }

    /**
     * Only the enum's key string is stored. Renaming a constant therefore keeps old stored values
     * readable as long as its key stays the same.
     */
    override suspend fun setLocaleDownloadBitrateKey(downloadBitrateKey: DownloadBitrateKeys) {
        sharedPrefsHelper.setDownloadBitrateKey(downloadBitrateKey.key)
    }

    /**
     * DownloadBitrateKeys.fromKey turns the stored key back into an entry. Because the result is
     * nullable, callers must handle a key that maps to no entry.
     */
    override suspend fun getLocaleDownloadBitrateKey(): DownloadBitrateKeys? {
        return DownloadBitrateKeys.fromKey(sharedPrefsHelper.getDownloadBitrateKey())
    }

    override suspend fun setLocaleAllowDownloadWithMobileData(allowDownloadWithMobileData: Boolean) {
        sharedPrefsHelper.setAllowDownloadWithMobileData(allowDownloadWithMobileData)
    }

    override suspend fun getLocaleAllowDownloadWithMobileData(): Boolean {
        return sharedPrefsHelper.getAllowDownloadWithMobileData()
    }

    override suspend fun setLocaleAllowDownloadOnSdCard(allowDownloadOnSdCard: Boolean) {
        sharedPrefsHelper.setAllowDownloadOnSdCard(allowDownloadOnSdCard)
    }

    override suspend fun getLocaleAllowDownloadOnSdCard(): Boolean {
        return sharedPrefsHelper.getAllowDownloadOnSdCard()
    }

    override suspend fun setLocaleForceSdQuality(forceSdQuality: Boolean) {
        sharedPrefsHelper.setForceSdQuality(forceSdQuality)
    }

    override suspend fun getLocaleForceSdQuality(): Boolean {
        return sharedPrefsHelper.getForceSdQuality()
    }

    override suspend fun setLocaleSelectedProfileId(profileId: String) {
        sharedPrefsHelper.setSelectedProfileId(profileId)
    }

    override suspend fun getLocaleSelectedProfileId(): String? {
        return sharedPrefsHelper.getSelectedProfileId()
    }

    override suspend fun setLocaleOrangeApiToken(orangeApiToken: String) {
        sharedPrefsHelper.setOrangeApiToken(orangeApiToken)
    }

    override suspend fun getLocaleOrangeApiToken(): String? {
        return sharedPrefsHelper.getOrangeApiToken()
    }

    override suspend fun setNewDownloadNeverShowAgain(neverShowAgain: Boolean) {
        sharedPrefsHelper.setNewDownloadNeverShowAgain(neverShowAgain)
    }

    override suspend fun getNewDownloadNeverShowAgain(): Boolean {
        return sharedPrefsHelper.getNewDownloadNeverShowAgain()
    }

    override suspend fun setNewFavouriteNeverShowAgain(neverShowAgain: Boolean) {
        sharedPrefsHelper.setNewFavouriteNeverShowAgain(neverShowAgain)
    }

    override suspend fun getNewFavouriteNeverShowAgain(): Boolean {
        return sharedPrefsHelper.getNewFavouriteNeverShowAgain()
    }

    /**
     * Whether tracking was answered is kept apart from the enabled flag, so one can change without
     * the other.
     */
    override suspend fun setTrackingAnswered(answered: Boolean) {
        sharedPrefsHelper.setTrackingAnswered(answered)
    }

    override suspend fun getTrackingAnswered(): Boolean {
        return sharedPrefsHelper.getTrackingAnswered()
    }

    override suspend fun setTrackingEnabled(enabled: Boolean) {
        sharedPrefsHelper.setTrackingEnabled(enabled)
    }

    override suspend fun getTrackingEnabled(): Boolean {
        return sharedPrefsHelper.getTrackingEnabled()
    }

    /**
     * Uses the helper's remove call instead of writing false, so this does not do the same as
     * setTrackingEnabled(false).
     */
    override suspend fun removeTrackingEnabled() {
        sharedPrefsHelper.removeTrackingEnabled()
    }

    override suspend fun setTrackingLastChangeTimeStamp(timeStamp: Long) {
        sharedPrefsHelper.setTrackingLastChangeTimeStamp(timeStamp)
    }

    override suspend fun getTrackingLastChangeTimeStamp(): Long {
        return sharedPrefsHelper.getTrackingLastChangeTimeStamp()
    }

    override suspend fun setCastIntroShown(isCastIntroShown: Boolean) {
        sharedPrefsHelper.setCastIntroShown(isCastIntroShown)
    }

    override suspend fun getCastIntroShown(): Boolean {
        return sharedPrefsHelper.getCastIntroShown()
    }
}
