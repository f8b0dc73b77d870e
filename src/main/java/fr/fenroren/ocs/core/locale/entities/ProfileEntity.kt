package fr.fenroren.ocs.core.locale.entities

/**
 * Only profileId is fixed, and changing any var field changes hashCode and breaks hash-set
 * lookups.
 */
data class ProfileEntity (
    val profileId: String,
    var profileName: String,
    var avatarId: String,
    var isChild: Boolean,
    var externalId: String,
    var isOrangeProfile: Boolean,
    var avatarUrl: String,
    var avatarUrlName: String
)
