// Stand-in for the Android device (host): the start command, run by surefire alone (-Dtest=AppHost; its name is outside the default includes).
package fr.fenroren.ocs.host

import android.content.Intent
import android.net.Uri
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
 * id name or a visible text is pressed, `field=text` types into a field, `back` presses back;
 * -Dhost.link=<uri> starts from that link instead, as a tapped link would (the splash's VIEW filter);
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
        val launch = if (link.isBlank()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        val screens = File("target/screens")
        screens.deleteRecursively()
        println("Start: ${Device.describe(launch)} (application ${app.javaClass.name})")
        val device = Device(app, screens) { println(it) }
        device.network(wifi = !java.lang.Boolean.getBoolean("host.offline"))
        val press = System.getProperty("host.press").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val waitMillis = 1000L * Integer.getInteger("host.waitSeconds", 10)
        device.open(launch, press, waitMillis)
    }
}
