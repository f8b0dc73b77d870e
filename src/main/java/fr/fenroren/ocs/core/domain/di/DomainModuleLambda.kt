@file:JvmName("DomainModuleKt")

package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.OcsApplicationInitUseCase
import fr.fenroren.ocs.core.domain.analytics.IncrementAndGetNbDownloadsUseCase
import fr.fenroren.ocs.core.domain.analytics.IncrementAndGetNbPlaysUseCase
import fr.fenroren.ocs.core.domain.auth.DisconnectUseCase
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.auth.explicit.CheckAuthUseCase
import fr.fenroren.ocs.core.domain.auth.explicit.InterpretAuthErrorUseCase
import fr.fenroren.ocs.core.domain.auth.explicit.StoreAuthResultUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.CheckBouyguesAuthUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.CheckSwisscomAuthUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.GetImplicitBearerTokenUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.StoreImplicitAuthResultUseCase
import fr.fenroren.ocs.core.domain.baseurl.GetLivePageUrlUseCase
import fr.fenroren.ocs.core.domain.baseurl.GetOcsContactUrlUseCase
import fr.fenroren.ocs.core.domain.baseurl.GetOcsHomeUrlUseCase
import fr.fenroren.ocs.core.domain.baseurl.GetOcsSupportUrlUseCase
import fr.fenroren.ocs.core.domain.baseurl.GetOrangeBaseUrlUseCase
import fr.fenroren.ocs.core.domain.bookmarks.FetchBookmarksUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetAllPlayerBookmarksUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.PutUnsyncBookmarksUseCase
import fr.fenroren.ocs.core.domain.bookmarks.SaveFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.SavePlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.configurations.GetChildHomeUrlUseCase
import fr.fenroren.ocs.core.domain.configurations.GetDownloadBitrateUseCase
import fr.fenroren.ocs.core.domain.configurations.GetExternalLinksUseCase
import fr.fenroren.ocs.core.domain.configurations.GetFooterLinksUseCase
import fr.fenroren.ocs.core.domain.configurations.GetHighRightIconsUseCase
import fr.fenroren.ocs.core.domain.configurations.GetLegalLinksUseCase
import fr.fenroren.ocs.core.domain.configurations.GetSearchLinksUseCase
import fr.fenroren.ocs.core.domain.deeplinks.ConsumeInterstitialUseCase
import fr.fenroren.ocs.core.domain.deeplinks.CreateChildHomeRetryBundleUseCase
import fr.fenroren.ocs.core.domain.deeplinks.CreateContentsListRetryBundleUseCase
import fr.fenroren.ocs.core.domain.deeplinks.CreateLiveRetryBundleUseCase
import fr.fenroren.ocs.core.domain.deeplinks.CreateMyOcsRetryBundleUseCase
import fr.fenroren.ocs.core.domain.deeplinks.CreateReplayRetryBundleUseCase
import fr.fenroren.ocs.core.domain.deeplinks.CreateScheduleTvRetryBundleUseCase
import fr.fenroren.ocs.core.domain.deeplinks.DeeplinkHelper
import fr.fenroren.ocs.core.domain.deeplinks.DeleteDeeplinkUseCase
import fr.fenroren.ocs.core.domain.deeplinks.GetApiUrlFromUriUseCase
import fr.fenroren.ocs.core.domain.deeplinks.GetDeepLinkUseCase
import fr.fenroren.ocs.core.domain.deeplinks.RouteDeeplinksUseCase
import fr.fenroren.ocs.core.domain.deeplinks.StoreDeepLinkIntentUseCase
import fr.fenroren.ocs.core.domain.deeplinks.StoreDeepLinkInterstitialUseCase
import fr.fenroren.ocs.core.domain.deeplinks.StoreDeeplinkPlayerUseCase
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.downloads.CheckCanDownloadUseCase
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.domain.migrations.MigrateAndroidLegacyAppUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForLiveUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForMagazineUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForSeriesUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForTrailerUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForUnitaryUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistUseCase
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.player.converters.LiveOcsPlayerContentConverter
import fr.fenroren.ocs.core.domain.player.converters.SerializedOcsPlayerContentConverter
import fr.fenroren.ocs.core.domain.player.converters.TrailerOcsPlayerContentConverter
import fr.fenroren.ocs.core.domain.player.converters.UnitaryOcsPlayerContentConverter
import fr.fenroren.ocs.core.domain.popups.GetNewDownloadNeverShowAgainUseCase
import fr.fenroren.ocs.core.domain.popups.GetNewFavouriteNeverShowAgainUseCase
import fr.fenroren.ocs.core.domain.popups.SetNewDownloadNeverShowAgainUseCase
import fr.fenroren.ocs.core.domain.popups.SetNewFavouriteNeverShowAgainUseCase
import fr.fenroren.ocs.core.domain.profiles.ConvertProfileErrorUseCase
import fr.fenroren.ocs.core.domain.profiles.DeleteProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.FetchAndStoreProfilesUseCase
import fr.fenroren.ocs.core.domain.profiles.FetchProfilesAndRouteUseCase
import fr.fenroren.ocs.core.domain.profiles.GetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.GetCastIntroShownUseCase
import fr.fenroren.ocs.core.domain.profiles.GetDownloadMobileDataUseCase
import fr.fenroren.ocs.core.domain.profiles.GetDownloadOnSdCardUseCase
import fr.fenroren.ocs.core.domain.profiles.GetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.core.domain.profiles.GetNewProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.GetOrangeWebViewParamsUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileIdUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.GetTextLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.PutProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.RouteProfilesUseCase
import fr.fenroren.ocs.core.domain.profiles.SelectProfileByExternalIdUseCase
import fr.fenroren.ocs.core.domain.profiles.SelectProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.SetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleCastIntroShownUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadBitrateUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadMobileDataUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadSdCardUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.core.domain.profiles.SetTextLanguageUseCase
import fr.fenroren.ocs.core.domain.providers.FetchProvidersUseCase
import fr.fenroren.ocs.core.domain.providers.GetCurrentProviderUseCase
import fr.fenroren.ocs.core.domain.providers.GetOttAccountUrlUseCase
import fr.fenroren.ocs.core.domain.review.CanRequestReviewUseCase
import fr.fenroren.ocs.core.domain.screens.RedirectToLoginOrProfileUseCase
import fr.fenroren.ocs.core.domain.screens.contents.DeleteMyProgramsUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentsListUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchHboCornerPageUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchLivePageUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchMyOcsPageUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchReplayPageUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchSearchListUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchUserCustomContentsUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FindNextMagazineEpisodeToPlayUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FindNextSeriesEpisodeToPlayUseCase
import fr.fenroren.ocs.core.domain.screens.contents.IsContentAvailableUseCase
import fr.fenroren.ocs.core.domain.user.AnswerTrackingUseCase
import fr.fenroren.ocs.core.domain.user.GetTrackingAnsweredUseCase
import fr.fenroren.ocs.core.domain.user.GetTrackingEnabledUseCase
import fr.fenroren.ocs.core.domain.user.GetTrackingExpiredUseCase
import fr.fenroren.ocs.core.domain.user.GetUserIdUseCase
import fr.fenroren.ocs.core.domain.user.ResetTrackingUseCase

import org.koin.dsl.module

// Every definition is a factory except DeeplinkHelper and OcsErrorFactory, which are singletons.
val domainModule = module {
    // Each factory builds a new instance on every request, so use cases defined here keep no state
    // between two injections. Every get() picks a definition by the type of the matching
    // constructor parameter. If a type has no definition anywhere in the loaded modules, the
    // failure appears at runtime when the object is first requested, not when this module loads.
    // The order of definitions inside the module does not affect resolution.
    factory { OcsApplicationInitUseCase(get(), get()) }
    factory { GetDownloadBitrateUseCase(get()) }
    factory { GetExternalLinksUseCase(get()) }
    factory { GetFooterLinksUseCase(get()) }
    factory { GetHighRightIconsUseCase(get()) }
    factory { GetLegalLinksUseCase(get()) }
    factory { RouteDeeplinksUseCase(get()) }
    factory { ConsumeInterstitialUseCase(get()) }
    factory { GetChildHomeUrlUseCase(get()) }
    factory { GetSearchLinksUseCase(get()) }
    factory { GetOcsContactUrlUseCase(get()) }
    factory { GetOcsHomeUrlUseCase(get()) }
    factory { GetOcsSupportUrlUseCase(get()) }
    factory { GetOrangeBaseUrlUseCase(get()) }
    factory { GetLivePageUrlUseCase(get()) }
    factory { DeleteProfileUseCase(get()) }
    factory { FetchAndStoreProfilesUseCase(get()) }
    factory { FetchProfilesAndRouteUseCase(get()) }
    // Because this is a factory, each caller gets its own instance. Two callers never share one
    // through this definition.
    factory { GetNewProfileUseCase(get(), get()) }
    factory { GetOrangeWebViewParamsUseCase(get()) }
    factory { GetSelectedProfileIdUseCase(get()) }
    factory { GetSelectedProfileUseCase(get()) }
    // The number of get() calls must match the constructor's parameter count, three here.
    // Otherwise the module stops compiling.
    factory { PutProfileUseCase(get(), get(), get()) }
    factory { RouteProfilesUseCase(get()) }
    factory { SelectProfileByExternalIdUseCase(get()) }
    factory { SelectProfileUseCase(get()) }
    factory { SetLocaleDownloadBitrateUseCase(get(), get()) }
    factory { SetLocaleDownloadMobileDataUseCase(get(), get()) }
    factory { SetLocaleDownloadSdCardUseCase(get(), get()) }
    factory { GetAudioLanguageUseCase(get()) }
    factory { SetAudioLanguageUseCase(get(), get()) }
    factory { GetTextLanguageUseCase(get()) }
    factory { SetTextLanguageUseCase(get(), get()) }
    factory { ConvertProfileErrorUseCase(get()) }
    factory { GetDownloadOnSdCardUseCase(get()) }
    factory { GetDownloadMobileDataUseCase(get()) }
    factory { GetLocaleForceSdQualityUseCase(get()) }
    factory { SetLocaleForceSdQualityUseCase(get(), get()) }
    factory { GetCastIntroShownUseCase(get()) }
    factory { SetLocaleCastIntroShownUseCase(get(), get()) }
    factory { FetchProvidersUseCase(get()) }
    // A new instance is built per request, and its two dependencies are resolved again each time.
    // Those dependencies are shared only if they are declared as singles elsewhere.
    factory { GetCurrentProviderUseCase(get(), get()) }
    factory { GetOttAccountUrlUseCase(get(), get()) }
    factory { CheckAuthUseCase(get(), get()) }
    factory { StoreAuthResultUseCase(get()) }
    // No container lookups happen here, so this use case can be built directly with no other
    // definitions loaded.
    factory { InterpretAuthErrorUseCase() }
    factory { CheckBouyguesAuthUseCase(get()) }
    factory { CheckSwisscomAuthUseCase(get()) }
    factory { GetImplicitBearerTokenUseCase(get(), get()) }
    factory { StoreImplicitAuthResultUseCase(get()) }
    factory { GetAuthStatusUseCase(get()) }
    factory { DisconnectUseCase(get(), get()) }
    factory { GetMessageUseCase(get()) }
    factory { RedirectToLoginOrProfileUseCase(get(), get()) }
    factory { FetchLivePageUseCase(get(), get()) }
    factory { FetchReplayPageUseCase(get(), get()) }
    factory { FetchContentDestinationUseCase(get()) }
    factory { FetchUserCustomContentsUseCase(get()) }
    factory { DeleteMyProgramsUseCase(get()) }
    factory { FetchHboCornerPageUseCase(get()) }
    factory { FetchContentsListUseCase(get()) }
    factory { FetchMyOcsPageUseCase(get()) }
    factory { IsContentAvailableUseCase(get()) }
    factory { FetchSearchListUseCase(get()) }
    factory { FindNextSeriesEpisodeToPlayUseCase(get()) }
    factory { FindNextMagazineEpisodeToPlayUseCase(get()) }
    factory { GetDefaultDestinationUseCase(get()) }
    factory { StoreDeepLinkIntentUseCase(get(), get()) }
    factory { StoreDeeplinkPlayerUseCase(get()) }
    factory { StoreDeepLinkInterstitialUseCase(get()) }
    factory { DeleteDeeplinkUseCase(get()) }
    factory { GetDeepLinkUseCase(get()) }
    // DeeplinkHelper is a single, not a factory. One instance is built the first time it is
    // requested and reused for the rest of the container's lifetime. Its three dependencies are
    // resolved only at that moment and stay inside it, even when they are declared as factories in
    // this module. Whatever state it keeps is shared by every caller. Turning it into a factory
    // would give each caller a separate, unshared copy.
    single { DeeplinkHelper(get(), get(), get()) }
    factory { CreateReplayRetryBundleUseCase(get()) }
    factory { CreateLiveRetryBundleUseCase(get()) }
    factory { CreateMyOcsRetryBundleUseCase(get()) }
    factory { CreateScheduleTvRetryBundleUseCase(get()) }
    factory { CreateContentsListRetryBundleUseCase(get()) }
    factory { CreateChildHomeRetryBundleUseCase(get()) }
    // Like InterpretAuthErrorUseCase, this takes no dependencies, and each request builds a fresh
    // instance with nothing to resolve.
    factory { GetApiUrlFromUriUseCase() }
    // Each of the five arguments is resolved on its own by its parameter type. If two parameters
    // ever share a type, both receive an instance from the same definition. Adding or removing a
    // constructor parameter needs a matching change in the number of get() calls here.
    factory { CreatePlaylistUseCase(get(), get(), get(), get(), get()) }
    factory { CreatePlaylistForLiveUseCase(get(), get()) }
    factory { CreatePlaylistForUnitaryUseCase(get(), get()) }
    factory { CreatePlaylistForTrailerUseCase(get(), get()) }
    factory { CreatePlaylistForSeriesUseCase(get(), get()) }
    factory { CreatePlaylistForMagazineUseCase(get(), get()) }
    factory { GetConfigForPlayerUseCase(get(), get()) }
    // The four converters take no constructor arguments. Each request for one of them returns a
    // new instance and triggers no further lookups.
    factory { LiveOcsPlayerContentConverter() }
    factory { UnitaryOcsPlayerContentConverter() }
    factory { TrailerOcsPlayerContentConverter() }
    factory { SerializedOcsPlayerContentConverter() }
    factory { SavePlayerBookmarkUseCase(get()) }
    factory { SaveFavouriteBookmarkUseCase(get(), get()) }
    factory { GetPlayerBookmarkUseCase(get()) }
    factory { GetFavouriteBookmarkUseCase(get(), get()) }
    factory { FetchBookmarksUseCase(get()) }
    factory { PutUnsyncBookmarksUseCase(get(), get()) }
    factory { GetAllPlayerBookmarksUseCase(get()) }
    // OcsErrorFactory is the other single in this module. It is built once on first request, and
    // its three dependencies are captured then and kept for the container's lifetime. Every class
    // that receives it therefore shares the same instance and the same captured collaborators.
    single { OcsErrorFactory(get(), get(), get()) }
    factory { GetNewDownloadNeverShowAgainUseCase(get()) }
    factory { SetNewDownloadNeverShowAgainUseCase(get()) }
    factory { GetNewFavouriteNeverShowAgainUseCase(get()) }
    factory { SetNewFavouriteNeverShowAgainUseCase(get()) }
    factory { CheckCanDownloadUseCase(get()) }
    factory { CanRequestReviewUseCase(get()) }
    factory { GetUserIdUseCase(get()) }
    factory { GetTrackingAnsweredUseCase(get()) }
    factory { GetTrackingEnabledUseCase(get()) }
    factory { GetTrackingExpiredUseCase(get()) }
    factory { AnswerTrackingUseCase(get()) }
    factory { ResetTrackingUseCase(get()) }
    // This is a plain factory like the rest. Nothing in this module makes it run once; each
    // request only builds a new instance.
    factory { MigrateAndroidLegacyAppUseCase(get()) }
    // Each request builds a new instance. The counter these use cases increment is not held by
    // them, so it is not reset when they are re-created.
    factory { IncrementAndGetNbDownloadsUseCase(get()) }
    factory { IncrementAndGetNbPlaysUseCase(get()) }
}
