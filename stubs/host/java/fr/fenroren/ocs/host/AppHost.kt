// Stand-in for the Android device (host): the start command, run by surefire alone (-Dtest=AppHost; its name is outside the default includes).
package fr.fenroren.ocs.host

import android.content.Intent
import android.net.Uri
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.backend.BackendStandIn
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
 * Starts the backend stand-in, then the app as a launcher would: the manifest's launcher
 * activity, with the manifest's Application class, on a phone. Each screen's visible texts are
 * printed and its PNG written to target/screens/.
 *
 * Optional: -Dhost.press=id1,id2 presses those views (by id name) in turn once shown;
 * -Dhost.link=<uri> starts from that link instead, as a tapped link would (the splash's VIEW filter);
 * -Dhost.offline=true starts it with no network (else the device is on Wi-Fi);
 * -Dhost.waitSeconds=N is how long a screen that starts nothing is watched (10).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class], qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun start() {
        BackendStandIn.start()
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
        device.open(
            launch,
            System.getProperty("host.press").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() },
            1000L * Integer.getInteger("host.waitSeconds", 10)
        )
    }
}
