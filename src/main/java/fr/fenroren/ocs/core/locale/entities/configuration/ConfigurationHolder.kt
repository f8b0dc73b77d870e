/*
 * Bundles the scalar configuration values with the lists of stored configuration rows into one
 * immutable value, whose equality, hashCode and copy come from the data class.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

import fr.fenroren.ocs.core.locale.entities.AbstractEntity

/**
 * The four link lists share one row type, LinkEntity, so all their rows belong to the same links
 * table.
 */
data class ConfigurationHolder(
    val youbora: Boolean,
    val androidTvRecoRefresh: Long,
    val simultaneousStreamingControlSeconds: Int,
    val liveRefreshSeconds: Int,
    val liveMaxInactivitySeconds: Int,
    val recoThreshold: Int,
    val subscriptionCodeEntities: List<SubscriptionCodeEntity>,
    val highRightIconEntities: List<HighRightIconEntity>,
    val downloadBitrateEntities: List<DownloadBitrateEntity>,
    val externalLinkEntities: List<LinkEntity>,
    val legalLinkEntities: List<LinkEntity>,
    val apiLinkEntities: List<LinkEntity>,
    val footerLinkEntities: List<LinkEntity>,
    val notation: Boolean,
) : AbstractEntity()
