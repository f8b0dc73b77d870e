/*
 * Registers with Koin the repository definitions and the converters and helpers they use, as
 * shared singles or per-request factories. Each lambda hands the constructed object the Koin Scope
 * (this) and the ParametersHolder (it) given to get(), so that object can resolve its own
 * dependencies from the same graph and read caller parameters. Koin binds each entry to the
 * lambda's return type, so callers resolve the Definition or Factory class itself.
 */
package fr.fenroren.ocs.core.repositories.di

import org.koin.dsl.module

/**
 * Building the module only records these lambdas; nothing is constructed until Koin, with this
 * module loaded, is asked for a type.
 */
val repositoryModule =
    module {

        // A single is built on first request and then shared; DeepLinkRepository keeps its link
        // in memory, so it must be one. A factory builds a new object every time the type is
        // resolved, so state kept in its fields lives only as long as the caller's instance.
        single { ConfigurationRepositoryDefinition(this, it) }
        // As a factory, every get() runs this lambda again, so each call's parameters reach a
        // fresh object.
        factory { MessagesRepositoryDefinition(this, it) }
        factory { ProfileSettingsRepositoryDefinition(this, it) }
        factory { ProfilesRepositoryFactory(this, it) }
        factory { ProviderRepositoryDefinition(this, it) }
        factory { UserRepositoryDefinition(this, it) }
        single { DeepLinkRepositoryDefinition(this, it) }
        factory { InterstitialRepositoryDefinition(this, it) }
        factory { OrangeUrlsRepositoryDefinition(this, it) }
        // These singles are shared app-wide, so anything one caller leaves in them is seen by
        // every other caller.
        single { BaseUrlsRepositoryDefinition(this, it) }
        single { LiveRepositoryDefinition(this, it) }
        single { ReplayRepositoryDefinition(this, it) }
        single { BookmarksRepositoryDefinition(this, it) }
        single { UserCustomContentsRepositoryDefinition(this, it) }
        single { MyOcsRepositoryDefinition(this, it) }
        single { HboCornerRepositoryDefinition(this, it) }
        // Content page, contents list and search are factories, so two callers never share one of
        // these objects.
        factory { ContentPageRepositoryDefinition(this, it) }
        factory { ContentsListRepositoryDefinition(this, it) }
        factory { SearchRepositoryDefinition(this, it) }

        // Converters and helpers are built by their Definition / Factory objects, which take
        // their constructor arguments from the graph through get().
        factory { ConfigurationConverterDefinition(this, it) }
        factory { DownloadBitrateConverterDefinition(this, it) }
        factory { HighRightIconConverterDefinition(this, it) }
        factory { LinkConverterDefinition(this, it) }
        factory { MessageConverterDefinition(this, it) }
        factory { ProfileConverterDefinition(this, it) }
        factory { ProviderConverterDefinition(this, it) }
        factory { UriConverterDefinition(this, it) }
        factory { InterstitialConverterDefinition(this, it) }
        factory { ProfileErrorConverterDefinition(this, it) }
        factory { OttTokenConverterDefinition(this, it) }
        factory { LiveConverterDefinition(this, it) }
        factory { ReplayConverterDefinition(this, it) }
        factory { OverviewContentConverterDefinition(this, it) }
        factory { SortOrFilterItemConverterDefinition(this, it) }
        factory { ContentsListConverterDefinition(this, it) }
        factory { PlayInfoConverterDefinition(this, it) }
        // Helpers are factories too, so each resolution yields a separate instance.
        factory { ImageUrlHelperFactory(this, it) }
        factory { LinksUrlHelperFactory(this, it) }
        factory { TimeStampHelperFactory(this, it) }
        factory { ContentMetaDataConverterFactory(this, it) }
        factory { BannerInfoConverterFactory(this, it) }
        factory { BookmarkConverterFactory(this, it) }
        factory { PlayInfoIdConverterFactory(this, it) }
        factory { ZonesInfoConverterFactory(this, it) }
        factory { AdditionalContentSetConverterFactory(this, it) }
        factory { AdditionalContentConverterFactory(this, it) }
        factory { UnitaryConverterFactory(this, it) }
        factory { UserCustomContentsConverterDefinition(this, it) }
        factory { AvailabilityConverterDefinition(this, it) }
        factory { ContentCategoryConverterDefinition(this, it) }
        factory { SeriesConverterDefinition(this, it) }
        factory { SeasonConverterDefinition(this, it) }
        factory { EpisodeConverterDefinition(this, it) }
        factory { HboCornerPageConverterDefinition(this, it) }
        factory { HboCornerEventContentConverterDefinition(this, it) }
        factory { HboCornerHeroZoneContentConverterDefinition(this, it) }
        factory { HboCornerEditionContentConverterDefinition(this, it) }
        factory { HboCornerSectionConverterDefinition(this, it) }
        factory { MagazineConverterDefinition(this, it) }
        factory { MyOcsConverterDefinition(this, it) }
        // Declaration order here does not affect resolution, since Koin looks up by type at get()
        // time; a converter declared below the repository that resolves it still resolves.
        factory { LastPublishedVersionConverterDefinition(this, it) }
    }
