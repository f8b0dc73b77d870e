/*
 * Configuration data is converted in two stages: from the remote DTO to a locally stored
 * ConfigurationHolder, then from that holder to the app-facing Configuration model. In the first
 * stage, absent DTO lists become empty lists, each link list is tagged with its LinksTypes, the
 * high-right-icon map is flattened into a list of entities, and the notation is extracted from the
 * last published version. In the second stage, scalar values and the notation pass straight
 * through, while each list is collapsed into a holder object by the matching sibling converter.
 * The two methods share no state; the holder returned by the first is the input the second
 * expects.
 */
package fr.fenroren.ocs.core.repositories.converters.configuration

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.locale.entities.configuration.ConfigurationHolder
import fr.fenroren.ocs.core.locale.entities.configuration.LinksTypes
import fr.fenroren.ocs.core.locale.entities.configuration.SubscriptionCodeEntity
import fr.fenroren.ocs.core.models.configuration.Configuration
import fr.fenroren.ocs.core.remote.dto.configuration.ConfigurationDto
import fr.fenroren.ocs.core.repositories.converters.LastPublishedVersionConverter

/**
 * Holds only injected converters and a logger, so one instance can serve both conversion
 * directions.
 */
class ConfigurationConverter(
    private val downloadBitrateConverter: DownloadBitrateConverter,
    private val highRightIconConverter: HighRightIconConverter,
    private val linkConverter: LinkConverter,
    private val lastPublishedVersionConverter: LastPublishedVersionConverter,
    private val logger: Logger
) {
    /**
     * Scalar fields are copied with no default applied, while every optional list falls back to an
     * empty list, so the holder never receives a null list.
     */
    suspend fun convertDtoToEntities(configurationDto: ConfigurationDto): ConfigurationHolder {
        val youbora = configurationDto.youbora
        val androidTvRecoRefresh = configurationDto.androidTvRecoRefresh
        val simultaneousStreamingControlSeconds =
            configurationDto.simultaneousStreamingControlSeconds
        val liveRefreshSeconds = configurationDto.liveRefreshSeconds
        val liveMaxInactivitySeconds = configurationDto.liveMaxInactivitySeconds
        val recoThreshold = configurationDto.recoThreshold
        // Each raw code is wrapped one-to-one; a null list and an empty list both yield an empty
        // result.
        val subscriptionCodeEntities = configurationDto.subscriptionCodes?.map {
            SubscriptionCodeEntity(it)
        } ?: emptyList()
        // One entity is built per map entry, in the map's iteration order, so the map keys become
        // part of each entity rather than a lookup structure.
        val highRightIconEntities =
            configurationDto.highRightIconsMap?.entries?.map { entrySet ->
                highRightIconConverter.convertDtoToEntity(entrySet)
            } ?: emptyList()
        val downloadBitrateEntities =
            configurationDto.downloadBitrateDtos?.map { downloadBitrateDto ->
                downloadBitrateConverter.convertDtoToEntity(downloadBitrateDto)
            } ?: emptyList()
        // The four link lists share one converter and differ only by the LinksTypes tag passed
        // with each, so passing the wrong tag would file a link under the wrong kind.
        val externalLinkEntities =
            configurationDto.externalLinkDtos?.map { linkDto ->
                linkConverter.convertDtoToEntity(linkDto, LinksTypes.EXTERNAL)
            } ?: emptyList()
        val legalLinkEntities =
            configurationDto.legalLinkDtos?.map { linkDto ->
                linkConverter.convertDtoToEntity(linkDto, LinksTypes.LEGAL)
            } ?: emptyList()
        val apiLinkEntities =
            configurationDto.apiLinkDtos?.map { linkDto ->
                linkConverter.convertDtoToEntity(linkDto, LinksTypes.API)
            } ?: emptyList()
        val footerLinkEntities =
            configurationDto.footerLinkDtos?.map { linkDto ->
                linkConverter.convertDtoToEntity(linkDto, LinksTypes.FOOTER)
            } ?: emptyList()
        // Only the extracted notation is kept; the raw last-published-version value does not reach
        // the holder.
        val notation =
            lastPublishedVersionConverter.extractNotation(configurationDto.lastPublishedVersion)

        // Arguments are positional and must follow the ConfigurationHolder constructor order;
        // swapping two fields of the same type, such as the seconds values, would still compile.
        return ConfigurationHolder(
            youbora,
            androidTvRecoRefresh,
            simultaneousStreamingControlSeconds,
            liveRefreshSeconds,
            liveMaxInactivitySeconds,
            recoThreshold,
            subscriptionCodeEntities,
            highRightIconEntities,
            downloadBitrateEntities,
            externalLinkEntities,
            legalLinkEntities,
            apiLinkEntities,
            footerLinkEntities,
            notation
        )
    }

    /**
     * Unlike the DTO step, this direction is not suspending and performs no defaulting, since the
     * holder's lists are already non-null.
     */
    fun convertEntitiesToModel(configurationHolder: ConfigurationHolder): Configuration {
        val youbora = configurationHolder.youbora
        val androidTvRecoRefresh = configurationHolder.androidTvRecoRefresh
        val simultaneousStreamingControlSeconds =
            configurationHolder.simultaneousStreamingControlSeconds
        val liveRefreshSeconds = configurationHolder.liveRefreshSeconds
        val liveMaxInactivitySeconds = configurationHolder.liveMaxInactivitySeconds
        val recoThreshold = configurationHolder.recoThreshold
        // Reverses the wrapping done in convertDtoToEntities, giving back one code per entity in
        // the same order.
        val subscriptionCodes =
            configurationHolder.subscriptionCodeEntities.map { it.code }
        val highRightIconHolder =
            highRightIconConverter.convertListOfEntitiesToHighRightIconHolder(configurationHolder.highRightIconEntities)
        val downloadBitrateHolder =
            downloadBitrateConverter.convertEntitiesToDownloadBitrateHolder(
                configurationHolder.downloadBitrateEntities
            )
        // Each link category gets its own holder, so the separation comes from which list is
        // passed, not from the stored LinksTypes tag.
        val externalLinkHolder =
            linkConverter.convertListOfEntitiesToLinkHolder(configurationHolder.externalLinkEntities)
        val legalLinkHolder =
            linkConverter.convertListOfEntitiesToLinkHolder(configurationHolder.legalLinkEntities)
        val apiLinkHolder =
            linkConverter.convertListOfEntitiesToLinkHolder(configurationHolder.apiLinkEntities)
        val footerLinkHolder =
            linkConverter.convertListOfEntitiesToLinkHolder(configurationHolder.footerLinkEntities)
        val notation = configurationHolder.notation

        // Positional order must match the Configuration constructor, mirroring the holder order
        // above.
        return Configuration(
            youbora,
            androidTvRecoRefresh,
            simultaneousStreamingControlSeconds,
            liveRefreshSeconds,
            liveMaxInactivitySeconds,
            recoThreshold,
            subscriptionCodes,
            highRightIconHolder,
            downloadBitrateHolder,
            externalLinkHolder,
            legalLinkHolder,
            apiLinkHolder,
            footerLinkHolder,
            notation
        )
    }
}
