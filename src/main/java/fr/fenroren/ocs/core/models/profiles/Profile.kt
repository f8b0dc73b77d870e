package fr.fenroren.ocs.core.models.profiles

import fr.fenroren.ocs.core.models.configuration.DownloadBitrateKeys

/**
 * Data class to store the profiles informations
 */
data class Profile(
    val profileId: String,
    val name: String,
    val avatarId: String,
    val isChild: Boolean,
    val downloadBitrateKey: DownloadBitrateKeys,
    val allowDownloadWithMobileData: Boolean,
    val allowDownloadOnSdCard: Boolean,
    val externalId: String,
    val isOrangeProfile: Boolean,
    val avatarUrl: String,
    val avatarUrlName: String
)
