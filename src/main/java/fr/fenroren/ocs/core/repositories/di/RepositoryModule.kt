package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.BookmarkConverter
import fr.fenroren.ocs.core.repositories.converters.InterstitialConverter
import fr.fenroren.ocs.core.repositories.converters.LastPublishedVersionConverter
import fr.fenroren.ocs.core.repositories.converters.MessageConverter
import fr.fenroren.ocs.core.repositories.converters.OttTokenConverter
import fr.fenroren.ocs.core.repositories.converters.ProviderConverter
import fr.fenroren.ocs.core.repositories.converters.UriConverter
import fr.fenroren.ocs.core.repositories.converters.configuration.ConfigurationConverter
import fr.fenroren.ocs.core.repositories.converters.configuration.DownloadBitrateConverter
import fr.fenroren.ocs.core.repositories.converters.configuration.HighRightIconConverter
import fr.fenroren.ocs.core.repositories.converters.configuration.LinkConverter
import fr.fenroren.ocs.core.repositories.converters.contents.AvailabilityConverter
import fr.fenroren.ocs.core.repositories.converters.contents.BannerInfoConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ContentCategoryConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ContentMetaDataConverter
import fr.fenroren.ocs.core.repositories.converters.contents.EpisodeConverter
import fr.fenroren.ocs.core.repositories.converters.contents.OverviewContentConverter
import fr.fenroren.ocs.core.repositories.converters.contents.PlayInfoConverter
import fr.fenroren.ocs.core.repositories.converters.contents.PlayInfoIdConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ZonesInfoConverter
import fr.fenroren.ocs.core.repositories.converters.contents.additionalContents.AdditionalContentConverter
import fr.fenroren.ocs.core.repositories.converters.contents.additionalContents.AdditionalContentSetConverter
import fr.fenroren.ocs.core.repositories.converters.contents.contentsList.ContentsListConverter
import fr.fenroren.ocs.core.repositories.converters.contents.contentsList.SortOrFilterItemConverter
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerEditionContentConverter
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerEventContentConverter
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerHeroZoneContentConverter
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerPageConverter
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerSectionConverter
import fr.fenroren.ocs.core.repositories.converters.contents.live.LiveConverter
import fr.fenroren.ocs.core.repositories.converters.contents.magazines.MagazineConverter
import fr.fenroren.ocs.core.repositories.converters.contents.myocs.MyOcsConverter
import fr.fenroren.ocs.core.repositories.converters.contents.myprograms.UserCustomContentsConverter
import fr.fenroren.ocs.core.repositories.converters.contents.replay.ReplayConverter
import fr.fenroren.ocs.core.repositories.converters.contents.series.SeasonConverter
import fr.fenroren.ocs.core.repositories.converters.contents.series.SeriesConverter
import fr.fenroren.ocs.core.repositories.converters.contents.unitary.UnitaryConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.TimeStampHelper
import fr.fenroren.ocs.core.repositories.converters.profiles.ProfileConverter
import fr.fenroren.ocs.core.repositories.converters.profiles.ProfileErrorConverter
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.ContentPageRepository
import fr.fenroren.ocs.core.repositories.repo.ContentsListRepository
import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepository
import fr.fenroren.ocs.core.repositories.repo.HboCornerRepository
import fr.fenroren.ocs.core.repositories.repo.InterstitialRepository
import fr.fenroren.ocs.core.repositories.repo.LiveRepository
import fr.fenroren.ocs.core.repositories.repo.MessagesRepository
import fr.fenroren.ocs.core.repositories.repo.MyOcsRepository
import fr.fenroren.ocs.core.repositories.repo.OrangeUrlsRepository
import fr.fenroren.ocs.core.repositories.repo.ProfileSettingsRepository
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository
import fr.fenroren.ocs.core.repositories.repo.ProviderRepository
import fr.fenroren.ocs.core.repositories.repo.ReplayRepository
import fr.fenroren.ocs.core.repositories.repo.SearchRepository
import fr.fenroren.ocs.core.repositories.repo.UserCustomContentsRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository

import org.koin.dsl.module

/**
 * Koin definitions for every repository, converter and helper in this layer. Definition lambdas
 * run only when a type is requested, so their order here does not matter.
 */
val repositoryModule =
    module {

        // Each factory builds a new object every time the type is resolved. State kept in a
        // repository field therefore lives only as long as the caller holding that instance.
        factory { ConfigurationRepository() }
        factory { MessagesRepository() }
        factory { ProfileSettingsRepository() }
        factory { ProfilesRepository() }
        factory { ProviderRepository() }
        factory { UserRepository() }
        // The only definition kept as a single shared instance
        single { DeepLinkRepository() }
        // From here on every repository is again a factory, so two injection sites never share an
        // instance. Changing one of them to single would make its fields shared for the module's
        // whole lifetime.
        factory { InterstitialRepository() }
        factory { OrangeUrlsRepository() }
        factory { BaseUrlsRepository() }
        factory { LiveRepository() }
        factory { ReplayRepository() }
        factory { BookmarksRepository() }
        factory { UserCustomContentsRepository() }
        factory { MyOcsRepository() }
        factory { HboCornerRepository() }
        factory { ContentPageRepository() }
        factory { ContentsListRepository() }
        factory { SearchRepository() }

        // Converters and helpers are built with no constructor arguments, so nothing here pulls
        // them from the graph through get(). Adding a constructor parameter means changing the
        // matching lambda to supply it, or that definition stops compiling.
        factory { ConfigurationConverter() }
        factory { DownloadBitrateConverter() }
        factory { HighRightIconConverter() }
        factory { LinkConverter() }
        factory { MessageConverter() }
        factory { ProfileConverter() }
        factory { ProviderConverter() }
        factory { UriConverter() }
        factory { InterstitialConverter() }
        factory { ProfileErrorConverter() }
        factory { OttTokenConverter() }
        factory { LiveConverter() }
        factory { ReplayConverter() }
        factory { OverviewContentConverter() }
        factory { SortOrFilterItemConverter() }
        factory { ContentsListConverter() }
        factory { PlayInfoConverter() }
        // The three helpers are registered like converters. Each resolution yields a separate
        // instance, so they should not be relied on to hold shared state.
        factory { ImageUrlHelper() }
        factory { LinksUrlHelper() }
        factory { TimeStampHelper() }
        factory { ContentMetaDataConverter() }
        factory { BannerInfoConverter() }
        factory { BookmarkConverter() }
        factory { PlayInfoIdConverter() }
        factory { ZonesInfoConverter() }
        factory { AdditionalContentSetConverter() }
        factory { AdditionalContentConverter() }
        factory { UnitaryConverter() }
        factory { UserCustomContentsConverter() }
        factory { AvailabilityConverter() }
        factory { ContentCategoryConverter() }
        factory { SeriesConverter() }
        factory { SeasonConverter() }
        factory { EpisodeConverter() }
        factory { HboCornerPageConverter() }
        factory { HboCornerEventContentConverter() }
        factory { HboCornerHeroZoneContentConverter() }
        factory { HboCornerEditionContentConverter() }
        factory { HboCornerSectionConverter() }
        factory { MagazineConverter() }
        factory { MyOcsConverter() }
        // Every type is registered once in this module. A second definition for a type already
        // listed would conflict with it when the module loads.
        factory { LastPublishedVersionConverter() }
    }
