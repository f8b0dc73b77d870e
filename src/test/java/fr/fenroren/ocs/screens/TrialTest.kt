package fr.fenroren.ocs.screens

import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.host.Device
import fr.fenroren.ocs.host.DeviceWidevine
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class], qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrialTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun home() {
        BackendStandIn.reset()
        val device = Device(StartHelper.app, File("target/screens-trial")) { println(it) }
        device.network(true)
        if (!File("/tmp/scr/trial.unsigned").exists()) StartHelper.signIn()
        if (!File("/tmp/scr/trial.unsigned").exists()) StartHelper.createProfile("Alice", File("/tmp/scr/trial.child").exists())
        val press = File("/tmp/scr/trial.press").let { if (it.exists()) it.readText().trim() else "" }.split(',').filter { it.isNotEmpty() }
        val trip = device.open(StartHelper.launcher(), press, waitMillis = 6000)
        println("ACTIVITIES " + trip.activities())
        println("UNANSWERED " + trip.unanswered?.let { Device.describe(it) })
        fun dump(v: android.view.View, d: Int) {
            if (v.contentDescription != null || v is android.widget.TextView) println("  ".repeat(d) + v.javaClass.simpleName + " cd=" + v.contentDescription + " shown=" + v.isShown + " click=" + v.isClickable + " id=" + v.id)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), d + 1)
        }
        if (System.getenv("DUMP") != null) dump(trip.last.activity.window.decorView, 0)
    }
}
