package fr.fenroren.ocs.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.domain.auth.explicit.CheckAuthUseCase
import fr.fenroren.ocs.core.domain.auth.explicit.StoreAuthResultUseCase
import fr.fenroren.ocs.core.domain.deeplinks.DeeplinkHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.migrations.MigrateAndroidLegacyAppUseCase
import fr.fenroren.ocs.core.domain.profiles.GetNewProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.PutProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.SelectProfileUseCase
import fr.fenroren.ocs.core.domain.providers.FetchProvidersUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.host.Device
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.screens.AbstractScreenActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL

/**
 * Shared set-up of the start tests (which run with the manifest's Application class and the device's
 * Widevine stand-in): the backend stand-in, the device, and an account signed in and a profile made
 * through the app's own use cases, as its sign-in and profile creation screens call them.
 */
object StartHelper : KoinComponent {
    private const val APP_VERSION = "2.4.6"

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** A device on Wi-Fi (or with no network) and a backend stand-in that knows no account. */
    fun device(online: Boolean = true): Device {
        BackendStandIn.reset()
        return Device(app).also { it.network(online) }
    }

    fun launcher(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** A link of the app's scheme (`<scheme>://<target>`) tapped elsewhere, as the system hands it over. */
    fun link(target: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse("${DeeplinkHelper.SCHEME}://$target"))
        .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)

    /** The action of the intent that opens [destination]. */
    fun actionOf(destination: Destination): String = Actions.openDestination(app, destination).action!!

    /**
     * The sign-in, which the app reaches after its first start (whose splash has moved the legacy
     * settings): the distributor's page gets the login (as the login web view posts it), and its
     * redirect is checked and stored, for a new account, subscribed, of the first distributor (or
     * of [providerId]).
     */
    fun signIn(providerId: String? = null) = runBlocking(Dispatchers.IO) {
        BackendStandIn.setSubscribed(null, true)
        get<MigrateAndroidLegacyAppUseCase>().execute()
        val providers = get<FetchProvidersUseCase>().execute(get(), APP_VERSION) as Output.Success
        val provider = providers.result.first { providerId == null || it.id == providerId }
        val page = URL(provider.authUrl).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        page.doOutput = true
        page.outputStream.use { it.write("login=viewer&password=secret".toByteArray()) }
        val auth = get<CheckAuthUseCase>().execute(Uri.parse(page.getHeaderField("Location"))) as Output.Success
        get<StoreAuthResultUseCase>().execute(auth.result)
    }

    /** A new profile, saved then selected. */
    fun createProfile(name: String, child: Boolean, avatarId: String = "1") = runBlocking(Dispatchers.IO) {
        val platforms = get<Platforms>()
        val profile = get<GetNewProfileUseCase>().execute().copy(name = name, avatarId = avatarId, isChild = child)
        val saved = get<PutProfileUseCase>().execute(
            platforms, APP_VERSION, profile, get(), get<TrackingManagerUtils>().createInstance()
        ) as Output.Success
        get<SelectProfileUseCase>().execute(platforms, APP_VERSION, saved.result.profileId)
    }

    /** The home page the trip reached: the intent of its last home screen, or the one it ended on (unanswered). */
    fun homeReached(trip: Device.Trip): Intent? =
        trip.screens.lastOrNull { it.activity is AbstractScreenActivity }?.activity?.intent ?: trip.unanswered

    /**
     * A trip from home: the start takes the device there, then home's avatar is pressed (signed out:
     * sign-in, else the selected profile's edition; the trip from there), or home opens [destination].
     */
    fun fromHome(device: Device, destination: Destination? = null, press: List<String> = emptyList(), waitMillis: Long = 3000): Device.Trip {
        val home = device.open(launcher(), press = listOf("skip_interstitial"), waitMillis = 3000).last.activity.intent
        check(home.action == actionOf(Destination.HomePageDestination.Builder().forReplayPageRedirection(false))) { "not home: $home" }
        return if (destination == null) device.act(listOf("actionbar_settings") + press, waitMillis).let { Device.Trip(it.screens.drop(1), it.unanswered) }
        else device.open(Actions.openDestination(app, destination), press, waitMillis)
    }
}
