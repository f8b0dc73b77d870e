/*
 * Declares suspend getter and setter pairs for values stored per user: the selected profile,
 * tokens and ids, download preferences, one-time prompt flags and tracking consent. Some getters
 * return nullable values and others return non-null ones, so implementations must supply defaults
 * for the non-null ones when nothing is stored.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.configuration.DownloadBitrateKeys

interface UserRepository {
    /**
     * Non-null, unlike the provider and user ids. UserCustomContentsRepositoryImpl passes it as
     * profileId on every request.
     */
    suspend fun getLocaleSelectedProfileId(): String

    suspend fun setLocaleSelectedProfileId(profileId: String)

    suspend fun getLocaleAllowDownloadWithMobileData(): Boolean

    suspend fun setLocaleAllowDownloadWithMobileData(allowDownloadWithMobileData: Boolean)

    suspend fun getLocaleAllowDownloadOnSdCard(): Boolean

    suspend fun setLocaleAllowDownloadOnSdCard(allowDownloadOnSdCard: Boolean)

    suspend fun getLocaleProviderId(): String?

    suspend fun setLocaleProviderId(providerId: String?)

    suspend fun getLocaleUserId(): String?

    suspend fun setLocaleUserId(userId: String?)

    suspend fun getNewFavouriteNeverShowAgain(): Boolean

    suspend fun setNewFavouriteNeverShowAgain(neverShowAgain: Boolean)

    suspend fun getNewDownloadNeverShowAgain(): Boolean

    suspend fun setNewDownloadNeverShowAgain(neverShowAgain: Boolean)

    suspend fun getLocaleI(): String?

    suspend fun setLocaleI(i: String?)

    suspend fun getLocaleState(): String?

    suspend fun setLocaleState(state: String?)

    suspend fun getLocaleExternalSubscription(): Boolean

    suspend fun setLocaleExternalSubscription(externalSubscribed: Boolean)

    suspend fun getLocaleOrangeApiToken(): String?

    suspend fun setLocaleOrangeApiToken(orangeApiToken: String?)

    /**
     * Nullable. UserCustomContentsRepositoryImpl reads it on each request and appends it after the
     * bearertoken prefix.
     */
    suspend fun getLocaleBearerToken(): String?

    suspend fun setLocaleBearerToken(bearerToken: String?)

    /**
     * Returns a DownloadBitrateKeys value rather than a nullable one, so implementations must
     * provide a value even when none was stored.
     */
    suspend fun getLocaleDownloadBitrateKey(): DownloadBitrateKeys

    suspend fun setLocaleDownloadBitrateKey(downloadBitrateKey: DownloadBitrateKeys)

    suspend fun getLocaleForceSdQuality(): Boolean

    suspend fun setLocaleForceSdQuality(forceSdQuality: Boolean)

    suspend fun getCastIntroShown(): Boolean

    suspend fun setCastIntroShown(isCastIntroShown: Boolean)

    suspend fun setTrackingEnabled(enabled: Boolean)

    suspend fun getTrackingEnabled(): Boolean

    suspend fun removeTrackingEnabled()

    suspend fun getTrackingAnswered(): Boolean

    suspend fun setTrackingAnswered(answered: Boolean)

    suspend fun getTrackingLastChangeTimeStamp(): Long

    suspend fun setTrackingLastChangeTimeStamp(timeStamp: Long)
}
