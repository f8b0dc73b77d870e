/*
 * Models the app's navigation targets as a closed set of Destination subclasses, some of them
 * carrying data such as links, ids, an Interstitial or a Provider. Companion objects hold the
 * string keys used for their extras. HomePageDestination has a private constructor, so its
 * instances come from its nested Builder; each Builder method fixes one RedirectionPage and sets
 * only the fields that page uses. toExtra then copies those fields into a Bundle, and
 * RedirectionPage.fromValue maps a stored string back to a page.
 */
package fr.fenroren.ocs.core.domain.destinations

import android.os.Bundle

import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.core.models.interstitials.Interstitial

/**
 * Sealed, so a when over a Destination must cover every nested subclass or use an else branch.
 */
sealed class Destination {
    class AboutDestination : Destination()

    /**
     * Sealed, so only the nested PlayerDestination and CastDestination extend this class and a
     * when over them is exhaustive.
     */
    sealed class PlayContentDestination(
        val detailLink: String, val episodeId: String, val liveKey: String, val isTrailer: Boolean
    ) : Destination() {
        class PlayerDestination(
            detailLink: String, episodeId: String, liveKey: String, isTrailer: Boolean
        ) : PlayContentDestination(detailLink, episodeId, liveKey, isTrailer)

        /**
         * Takes no arguments: its detailLink, episodeId and liveKey are fixed to empty strings and
         * isTrailer to false.
         */
        class CastDestination : PlayContentDestination("", "", "", false)

        companion object {
            // Extras
            val EXTRA_DETAIL_LINK = "extra.detail.link"
            val EXTRA_EPISODE_ID = "extra.episode.id"
            val EXTRA_LIVE_KEY = "extra.live.key"
            val EXTRA_IS_TRAILER = "extra.is.trailer"
        }
    }

    /**
     * Defaults are REPLAY, a non-child profile and null for the optional strings. autoPlay
     * defaults to false, not null, so builders that never pass it still produce an autoplay extra
     * of false.
     */
    class HomePageDestination private constructor(
        val redirectionPage: RedirectionPage = RedirectionPage.REPLAY,
        val isChild: Boolean = false,
        val liveKeyAutoplay: String? = null,
        val detailLink: String? = null,
        val seasonNumber: String? = null,
        val episodeId: String? = null,
        val autoPlay: Boolean? = false
    ) : Destination() {
        /**
         * Always writes the page value and isChild, and writes the other keys only when their
         * field is non-null. For example, forLivePageRedirection(null) gives "live", isChild false
         * and autoplay false, with no live key.
         */
        fun toExtra(): Bundle {
            val bundle = Bundle()
            bundle.putString(EXTRA_REDIRECTION_PAGE_VALUE, redirectionPage.value)
            bundle.putBoolean(EXTRA_IS_CHILD, isChild)
            liveKeyAutoplay?.let {
                bundle.putString(EXTRA_LIVE_KEY_AUTOPLAY, it)
            }
            detailLink?.let {
                bundle.putString(EXTRA_DETAIL_LINK, it)
            }
            seasonNumber?.let {
                bundle.putString(EXTRA_SEASON_NUMBER, it)
            }
            episodeId?.let {
                bundle.putString(EXTRA_EPISODE_ID, it)
            }
            // Only a null passed explicitly through forSeries, forMagazine or forUnitary skips
            // this key; every other builder leaves the default false.
            autoPlay?.let {
                bundle.putBoolean(EXTRA_AUTOPLAY, autoPlay)
            }
            return bundle
        }

        companion object {
            // Extras
            val EXTRA_REDIRECTION_PAGE_VALUE = "extra.redirection.page.value"
            val EXTRA_IS_CHILD = "extra.is.child"
            val EXTRA_LIVE_KEY_AUTOPLAY = "extra.live.key.autoplay"
            val EXTRA_DETAIL_LINK = "extra.detail.link"
            val EXTRA_SEASON_NUMBER = "extra.detail.season.number"
            val EXTRA_EPISODE_ID = "extra.detail.episode.id"
            val EXTRA_AUTOPLAY = "extra.detail.autoplay"
        }

        /**
         * The value strings are what toExtra stores and what fromValue matches against, so
         * changing one breaks reading extras written with the old string.
         */
        enum class RedirectionPage(val value: String) {
            REPLAY("replay"),
            LIVE("live"),
            SCHEDULE_TV("scheduletv"),
            MY_OCS("myocs"),
            LIST("list"),
            SERIES("series"),
            MAGAZINES("magazines"),
            UNITARY("unitary"),
            HBO_CORNER("hboCorner"),
            CONTENT_DETAIL("contentDetail"),
            MY_DOWNLOADS("myDownloads");

            companion object {
                // Unknown values fall back to REPLAY
                fun fromValue(value: String): RedirectionPage {
                    // Matching is exact and case-sensitive, so "Live" or "LIVE" fall to REPLAY.
                    // "replay" has no branch of its own and reaches REPLAY through else. Every
                    // value written by toExtra maps back to its own entry.
                    return when (value) {
                        LIVE.value -> LIVE
                        SCHEDULE_TV.value -> SCHEDULE_TV
                        MY_OCS.value -> MY_OCS
                        LIST.value -> LIST
                        SERIES.value -> SERIES
                        MAGAZINES.value -> MAGAZINES
                        UNITARY.value -> UNITARY
                        HBO_CORNER.value -> HBO_CORNER
                        MY_DOWNLOADS.value -> MY_DOWNLOADS
                        CONTENT_DETAIL.value -> CONTENT_DETAIL
                        else -> REPLAY
                    }
                }
            }
        }

        /**
         * Holds no state; each method returns a new HomePageDestination. Only
         * forReplayPageRedirection sets isChild; all other pages keep it false.
         */
        class Builder {
            fun forReplayPageRedirection(isChild: Boolean) = HomePageDestination(isChild = isChild)

            /**
             * A null liveKeyAutoplay is allowed and simply leaves EXTRA_LIVE_KEY_AUTOPLAY out of
             * the Bundle.
             */
            fun forLivePageRedirection(liveKeyAutoplay: String?) =
                HomePageDestination(
                    redirectionPage = RedirectionPage.LIVE, liveKeyAutoplay = liveKeyAutoplay
                )

            fun forListPageRedirection(detailLink: String) =
                HomePageDestination(
                    redirectionPage = RedirectionPage.LIST, detailLink = detailLink
                )

            /**
             * This is the only builder that sets seasonNumber, so EXTRA_SEASON_NUMBER appears only
             * for series redirections.
             */
            fun forSeriesPageRedirection(
                detailLink: String, seasonNumber: String?, episodeId: String?, autoPlay: Boolean?
            ) = HomePageDestination(
                redirectionPage = RedirectionPage.SERIES,
                detailLink = detailLink,
                seasonNumber = seasonNumber,
                episodeId = episodeId,
                autoPlay = autoPlay
            )

            /**
             * Like the series builder but without a season number; episodeId and autoPlay may be
             * null and are then omitted from the extras.
             */
            fun forMagazinePageRedirection(detailLink: String, episodeId: String?, autoPlay: Boolean?) =
                HomePageDestination(
                    redirectionPage = RedirectionPage.MAGAZINES,
                    detailLink = detailLink,
                    episodeId = episodeId,
                    autoPlay = autoPlay
                )

            /**
             * Takes no episode id, so EXTRA_EPISODE_ID is never written for unitary pages.
             */
            fun forUnitaryPageRedirection(detailLink: String, autoPlay: Boolean?) =
                HomePageDestination(
                    redirectionPage = RedirectionPage.UNITARY,
                    detailLink = detailLink,
                    autoPlay = autoPlay
                )

            /**
             * This and the next two builders take no arguments; only the page value, isChild false
             * and autoplay false reach the Bundle.
             */
            fun forScheduleTvPageRedirection() = HomePageDestination(redirectionPage = RedirectionPage.SCHEDULE_TV)

            fun forMyOcsPageRedirection() = HomePageDestination(redirectionPage = RedirectionPage.MY_OCS)

            fun forMyDownloadsPageRedirection() =
                HomePageDestination(redirectionPage = RedirectionPage.MY_DOWNLOADS)

            /**
             * Sets only the page and detailLink; toExtra still adds isChild false and autoplay
             * false.
             */
            fun forContentDetailPageRedirection(detailLink: String) =
                HomePageDestination(
                    redirectionPage = RedirectionPage.CONTENT_DETAIL, detailLink = detailLink
                )

            fun forHBOPageRedirection(detailLink: String) =
                HomePageDestination(
                    redirectionPage = RedirectionPage.HBO_CORNER, detailLink = detailLink
                )
        }
    }

    class AvatarSelectionDestination(
        val avatarId: String
    ) : Destination() {
        companion object {
            val EXTRA_AVATAR_ID_KEY = "extra.avatar.id"
        }
    }

    class InterstitialDestination(
        val interstitial: Interstitial
    ) : Destination() {
        companion object {
            val EXTRA_INTERSTITIAL_KEY = "extra.interstitial"
        }
    }

    class CustomSettingsDestination : Destination()
    class ErrorDestination : Destination()
    /**
     * Carries a Provider; its extra key is EXTRA_PROVIDER_KEY.
     */
    class MyAccountDestination(val provider: Provider) : Destination() {
        companion object {
            val EXTRA_PROVIDER_KEY = "extra.provider"
        }
    }

    class ProfileEditionDestination(val isExternal: Boolean, val isMigrated: Boolean) : Destination()
    class ProfileCreationDestination : Destination()
    /**
     * Unlike ProfileEditionDestination, this adds isSelectionMandatory and selectedExternalId,
     * with keys defined below.
     */
    class ProfileSelectionDestination(
        val isExternal: Boolean,
        val isMigrated: Boolean,
        val isSelectionMandatory: Boolean,
        val selectedExternalId: String
    ) : Destination() {
        companion object {
            val EXTRA_REQUEST_TYPE = "extra.request.type"
            val EXTRA_IS_SELECTION_MANDATORY = "extra.is.selection.mandatory"
            val EXTRA_EXTERNAL_ID = "extra.external.id"
        }
    }

    class SearchDestination : Destination()
    class SignInDestination : Destination()
    class SplashScreenDestination : Destination()
    class RouteDeeplinksDestination : Destination()
    class TrackingSettingsDestination : Destination()
}
