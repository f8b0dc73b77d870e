// Stand-in for the Android device (host): the start command, run by surefire alone (-Dtest=AppHost; its name is outside the default includes).
package fr.fenroren.ocs.host

import android.content.Intent
import android.net.Uri
import com.urbanairship.UAirship
import com.urbanairship.actions.ActionValue
import com.urbanairship.push.PushMessage
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.cast.CastReceiverStandIn
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the backend stand-in and a cast key on the network (the cast receiver stand-in), then the
 * app as a launcher would: the manifest's launcher activity, with the manifest's Application class,
 * on a phone. Each screen's visible texts are printed and its PNG written to target/screens/.
 *
 * Optional: -Dhost.press=a,b,… does those in turn once their target is shown (see [Device]): a view
 * id name or a visible text is pressed, `long:` and one is long pressed, `list#N` presses entry N (from 0) of
 * that list, `field=text` types into a field, `back` presses back;
 * -Dhost.link=<uri> starts from that link instead, as a tapped link would (the splash's VIEW filter);
 * -Dhost.push=<action>=<value> starts it from a push notification the user opens, delivered by the
 * Airship stand-in (deep_link_action=<app link>, or landing_page_action=<web page URL>: the page is
 * shown for a while, then the user comes back to the app);
 * -Dhost.subscribed=true subscribes every account of the run at the backend stand-in (BackendStandIn.setSubscribed);
 * -Dhost.offline=true starts it with no network (else the device is on Wi-Fi);
 * -Dhost.waitSeconds=N is how long a screen that starts nothing is watched (10).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class, DeviceWebView::class], qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun start() {
        BackendStandIn.start()
        CastReceiverStandIn.start()
        if (java.lang.Boolean.getBoolean("host.subscribed")) {
            BackendStandIn.setSubscribed(null, true)
        }
        val app = RuntimeEnvironment.getApplication()
        check(app.javaClass.name == app.applicationInfo.className) { "not the manifest's Application: ${app.javaClass.name}" }
        val link = System.getProperty("host.link").orEmpty()
        val push = System.getProperty("host.push").orEmpty()
        var started = emptyList<Intent>()
        if (push.isNotBlank()) {
            println("Push opened: $push")
            val (action, value) = push.split('=', limit = 2)
            UAirship.shared().pushManager.openNotification(PushMessage(mapOf(action to ActionValue.wrap(value))))
            started = Device.startedOutsideScreens(app)
            started.drop(1).forEach { println("   and: ${Device.describe(it)}") }
        }
        val launch = if (push.isNotBlank()) started.first()
        else if (link.isBlank()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        val screens = File("target/screens")
        screens.deleteRecursively()
        println("Start: ${Device.describe(launch)} (application ${app.javaClass.name})")
        val device = Device(app, screens) { println(it) }
        device.network(wifi = !java.lang.Boolean.getBoolean("host.offline"))
        val press = System.getProperty("host.press").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val waitMillis = 1000L * Integer.getInteger("host.waitSeconds", 10)
        val trip = device.open(launch, press, waitMillis)
        if (started.drop(1).any { it.data?.scheme?.startsWith("http") == true } && trip.last.next == null) {
            println("(the web page is shown, then the user comes back)")
            device.leaveAndComeBack(3000, waitMillis)?.let { device.open(it) }
        }
    }
}
