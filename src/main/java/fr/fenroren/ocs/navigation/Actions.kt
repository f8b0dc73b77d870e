/*
 * Builds the Android intents that move the user between screens, mostly from a Destination value.
 * openDestination is the entry point: it sends each Destination subtype to a private builder.
 * Every builder except openNativeBrowser starts from internalIntent, which makes an implicit
 * intent with a custom action string limited to this app's package. The builder then adds the
 * destination's extras and any task flags. The object keeps no state and starts nothing itself, so
 * callers launch the returned intent.
 */
package fr.fenroren.ocs.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.destinations.Destination.AboutDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.AvatarSelectionDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.CustomSettingsDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.ErrorDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.InterstitialDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.MyAccountDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.PlayContentDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.PlayContentDestination.CastDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.PlayContentDestination.PlayerDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.ProfileCreationDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.ProfileEditionDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.ProfileSelectionDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.RouteDeeplinksDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.SearchDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.SignInDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.SplashScreenDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.TrackingSettingsDestination
import fr.fenroren.ocs.core.repositories.repo.RequestType

object Actions {
    /**
     * The URL travels under Extras.EXTRA_URL, so the login web view screen must read that same
     * key.
     */
    fun openLoginWebView(context: Context, url: String): Intent =
        internalIntent(context, "fr.fenroren.ocs.log.in.webview.open").apply {
            putExtra(Extras.EXTRA_URL, url)
        }

    /**
     * No package is set here, so the system may pick any installed app that handles ACTION_VIEW
     * for this URI, such as a browser for an https link.
     */
    fun openNativeBrowser(url: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url))

    /**
     * The when is used as an expression with no else branch, so a new Destination subtype will not
     * compile until it gets a branch here. PlayerDestination and CastDestination are both
     * PlayContentDestination subtypes, and each has its own branch.
     */
    fun openDestination(context: Context, destination: Destination): Intent =
        when (destination) {
            is ProfileCreationDestination -> intentForProfileCreation(context)
            is ProfileSelectionDestination -> intentForProfileSelection(context, destination)
            is AvatarSelectionDestination -> intentForAvatarSelection(context, destination)
            is SignInDestination -> intentForSignIn(context)
            is ProfileEditionDestination -> intentForProfileEdition(context, destination)
            is MyAccountDestination -> intentForMyAccount(context, destination)
            is AboutDestination -> intentForAbout(context)
            is TrackingSettingsDestination -> intentForTrackingSettings(context)
            is ErrorDestination -> intentForError(context)
            is InterstitialDestination -> intentForInterstitial(context, destination)
            is HomePageDestination -> intentForHomePage(context, destination)
            is RouteDeeplinksDestination -> intentForStartRouter(context)
            is SplashScreenDestination -> intentForSplashScreen(context)
            is CustomSettingsDestination -> intentForCustomSettings(context)
            is PlayerDestination -> intentForPlayer(context, destination)
            is CastDestination -> intentForCastFullScreenController(context)
            is SearchDestination -> intentForSearch(context)
        }

    /**
     * setPackage limits resolution to this app's own components, so another app that declares the
     * same action string cannot receive these intents.
     */
    private fun internalIntent(context: Context, action: String): Intent =
        Intent(action).setPackage(context.packageName)

    private fun intentForSplashScreen(context: Context) =
        internalIntent(context, "fr.fenroren.ocs.splashpage.open").apply {
            // NEW_TASK lets this intent start from a context that is not an Activity, such as the
            // application context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

    private fun intentForCustomSettings(context: Context) =
        internalIntent(context, "fr.fenroren.ocs.profiles.customactivity.open")

    private fun intentForProfileCreation(context: Context) =
        internalIntent(context, "fr.fenroren.ocs.profile.creation.open")

    /**
     * External profiles open a web view screen that carries three extras. Non-external profiles
     * open the plain selection screen with no extras.
     */
    private fun intentForProfileSelection(context: Context, destination: ProfileSelectionDestination) =
        if (destination.isExternal) {
            internalIntent(context, "fr.fenroren.ocs.profile.orange.webview.open").apply {
                // For example, isExternal=true and isMigrated=false sends IMPORT, while a migrated
                // external profile sends SELECT.
                val requestType = if (destination.isMigrated) {
                    RequestType.SELECT
                } else {
                    RequestType.IMPORT
                }
                putExtra(ProfileSelectionDestination.EXTRA_REQUEST_TYPE, requestType)
                putExtra(ProfileSelectionDestination.EXTRA_IS_SELECTION_MANDATORY, destination.isSelectionMandatory)
                // The receiving screen must read these values under the
                // ProfileSelectionDestination key constants.
                putExtra(ProfileSelectionDestination.EXTRA_EXTERNAL_ID, destination.selectedExternalId)
            }
        } else {
            internalIntent(context, "fr.fenroren.ocs.profile.selection.open")
        }

    private fun intentForAvatarSelection(context: Context, destination: AvatarSelectionDestination) =
        internalIntent(context, "fr.fenroren.ocs.avatar.selection.open").apply {
            putExtra(AvatarSelectionDestination.EXTRA_AVATAR_ID_KEY, destination.avatarId)
        }

    private fun intentForSignIn(context: Context) =
        internalIntent(context, "fr.fenroren.ocs.sign.in.open")

    /**
     * Both flags must be true to get the external edition screen. An external profile that is not
     * yet migrated still falls back to the ocs edition action.
     */
    private fun intentForProfileEdition(context: Context, destination: ProfileEditionDestination): Intent {
        val intentAction = if (destination.isExternal && destination.isMigrated) {
            "fr.fenroren.ocs.profile.edition.orange.open"
        } else {
            "fr.fenroren.ocs.profile.edition.ocs.open"
        }
        return internalIntent(context, intentAction)
    }

    private fun intentForMyAccount(context: Context, destination: MyAccountDestination) =
        internalIntent(context, "fr.fenroren.ocs.profile.myaccount.open").apply {
            // The provider is passed under MyAccountDestination's own key constant, so the account
            // screen must read that key.
            putExtra(MyAccountDestination.EXTRA_PROVIDER_KEY, destination.provider)
        }

    private fun intentForAbout(context: Context) =
        internalIntent(context, "fr.fenroren.ocs.about.open")

    private fun intentForTrackingSettings(context: Context) =
        internalIntent(context, "fr.fenroren.ocs.tracking.settings.open")

    private fun intentForError(context: Context) =
        internalIntent(context, "fr.fenroren.ocs.error.open")

    private fun intentForSearch(context: Context) =
        internalIntent(context, "fr.fenroren.ocs.search.open")

    private fun intentForInterstitial(context: Context, destination: InterstitialDestination) =
        internalIntent(context, "fr.fenroren.ocs.interstitial.open").apply {
            // The interstitial value is passed under InterstitialDestination's own key constant.
            putExtra(InterstitialDestination.EXTRA_INTERSTITIAL_KEY, destination.interstitial)
        }

    private fun intentForHomePage(context: Context, destination: HomePageDestination): Intent {

        // isChild picks between two separate home actions, so child and regular profiles reach
        // different screens.
        val intentAction =
            if (destination.isChild) "fr.fenroren.ocs.screens.child.open"
            else "fr.fenroren.ocs.screens.open"

        return internalIntent(context, intentAction).apply {
            // NEW_TASK with CLEAR_TASK finishes every activity in the current task before the home
            // screen starts. The home screen becomes the task root, and Back cannot return to
            // earlier screens.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Every extra that destination.toExtra() produces is merged into the intent, so the
            // home screen depends on the keys defined by HomePageDestination.
            putExtras(destination.toExtra())
        }
    }

    private fun intentForStartRouter(context: Context) =
        internalIntent(context, "fr.fenroren.ocs.navigation.startrouter.open").apply {
            // CLEAR_TOP finishes any activities above an existing router instance in the task
            // instead of stacking another router on top of them.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    private fun intentForPlayer(context: Context, destination: PlayerDestination) =
        internalIntent(context, "fr.fenroren.ocs.player.open").apply {
            // The four playback values each go under their own PlayContentDestination key, so the
            // player screen must read these same keys.
            putExtra(PlayContentDestination.EXTRA_DETAIL_LINK, destination.detailLink)
            putExtra(PlayContentDestination.EXTRA_EPISODE_ID, destination.episodeId)
            putExtra(PlayContentDestination.EXTRA_LIVE_KEY, destination.liveKey)
            putExtra(PlayContentDestination.EXTRA_IS_TRAILER, destination.isTrailer)
            // CLEAR_TOP works as it does for the router: activities above an existing player are
            // finished rather than piling up a second player.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    private fun intentForCastFullScreenController(context: Context) =
        internalIntent(context, "fr.fenroren.ocs.cast.fullscreen.controller.open")
}
