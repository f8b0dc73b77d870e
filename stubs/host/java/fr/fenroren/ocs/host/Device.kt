// Stand-in for the Android device (host) the app runs on: it opens the screens the app starts, lets their time pass and shows them.
package fr.fenroren.ocs.host

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/**
 * Runs under Robolectric. [open] starts the activity an intent resolves to through the manifest,
 * then follows the app: each activity it starts (its next started intent) is resolved and opened
 * in turn, the one before (also the last one of an earlier trip) is paused and stopped, and
 * destroyed if it finished.
 *
 * It does the device's part only: between screens it lets time pass, the main looper's clock and
 * the real clock (the app's IO coroutines) together, in small steps; it presses a view only when
 * told to (by view id name, once that view is shown). A screen is shown (its visible texts, and a
 * PNG in [screensDir] if given) when it starts another activity, when a press is due, or when it
 * has started nothing for the wait given, which ends the trip. An intent that no activity of the
 * build answers (a layer not in the build) ends it too. As time passes, the services the app
 * starts run (created once, each start delivered) until they stop themselves.
 */
class Device(
    private val context: Application,
    private val screensDir: File? = null,
    private val log: (String) -> Unit = {}
) {

    /** One screen shown: its activity, its visible texts, and the intent it started, if any. */
    class Screen(val activity: Activity, val texts: List<String>, val png: File?) {
        var next: Intent? = null
    }

    /** The screens shown, in order; [unanswered] is the intent the trip ended on, if no activity answered it. */
    class Trip(val screens: List<Screen>, val unanswered: Intent?) {
        val last: Screen get() = screens.last()

        fun activities(): List<Class<*>> = screens.map { it.activity.javaClass }
    }

    private var shown = 0
    private var foreground: ActivityController<out Activity>? = null
    private var serviceStarts = 0

    init {
        // Frames come as the clock passes them, not at once with the clock pushed on: an animation
        // takes its time (Robolectric's default runs it to its end as soon as it starts).
        ShadowChoreographer.setPaused(true)
        // A new device: the services an earlier one left running are ended (libraries keep them in
        // static state).
        services.values.forEach { runCatching { it.destroy() } }
        services.clear()
    }

    /** The device's network: Wi-Fi with Internet access, or none at all. */
    fun network(wifi: Boolean) {
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.clearAllNetworks()
        if (wifi) {
            val network = ShadowNetwork.newInstance(1)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            connectivity.addNetwork(network, null)
            connectivity.setNetworkCapabilities(network, capabilities)
        }
    }

    fun open(intent: Intent, press: List<String> = emptyList(), waitMillis: Long = 10_000): Trip {
        val screens = mutableListOf<Screen>()
        val toPress = press.toMutableList()
        var next = intent
        while (true) {
            val name = context.packageManager.resolveActivity(next, 0)?.activityInfo?.name
            val activityClass = name?.let { runCatching { Class.forName(it).asSubclass(Activity::class.java) }.getOrNull() }
            if (activityClass == null) {
                log("   (no activity of the build answers it: the trip ends here)")
                return Trip(screens, next)
            }
            val previous = foreground
            previous?.pause()
            val controller = Robolectric.buildActivity(activityClass, Intent(next).setClassName(context, name)).setup()
            previous?.stop()
            if (previous?.get()?.isFinishing == true) {
                previous.destroy()
            }
            foreground = controller
            val screen = watch(controller.get(), toPress, waitMillis)
            screens.add(screen)
            next = screen.next ?: return Trip(screens, null)
        }
    }

    /** Lets [millis] pass with the screens as they are; returns the first intent the app starts meanwhile, if any. */
    fun idle(millis: Long): Intent? {
        var elapsed = 0L
        while (elapsed < millis) {
            step()
            elapsed += STEP_MILLIS
            val started = shadowOf(context).nextStartedActivity
            if (started != null) {
                return started.also { log("-> ${describe(it)}") }
            }
        }
        return null
    }

    /**
     * Another app's screen (such as a web page the app opened) comes in front for [millis], then the
     * user comes back: the foreground screen is paused, stopped, restarted and resumed, then watched
     * as in [open]; returns the intent it then starts, if any.
     */
    fun leaveAndComeBack(millis: Long = 1000, waitMillis: Long = 10_000): Intent? {
        val controller = foreground ?: return null
        controller.pause().stop()
        idle(millis)
        controller.restart().resume()
        return watch(controller.get(), mutableListOf(), waitMillis).next
    }

    private fun step() {
        Thread.sleep(STEP_MILLIS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS))
        runServices()
    }

    /** Delivers each start of a service of the build, and ends each service that stopped itself. */
    private fun runServices() {
        while (true) {
            val intent = shadowOf(context).nextStartedService ?: break
            val name = context.packageManager.resolveService(intent, 0)?.serviceInfo?.name ?: continue
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create()
            }
            controller.withIntent(intent).startCommand(0, ++serviceStarts)
        }
        services.entries.removeAll { (_, controller) ->
            shadowOf(controller.get()).isStoppedBySelf.also { if (it) controller.destroy() }
        }
    }

    private fun watch(activity: Activity, toPress: MutableList<String>, waitMillis: Long): Screen {
        var screen: Screen? = null
        var elapsed = 0L
        while (true) {
            step()
            elapsed += STEP_MILLIS
            val started = shadowOf(activity).nextStartedActivity
            if (started != null) {
                return (screen ?: show(activity)).also {
                    it.next = started
                    log("-> ${describe(started)}")
                }
            }
            val target = toPress.firstOrNull()?.let { find(activity, it) }
            if (target != null && target.isShown && elapsed >= SETTLE_MILLIS) {
                screen = screen ?: show(activity)
                log("press ${toPress.removeAt(0)}")
                target.performClick()
                elapsed = 0
            } else if (elapsed >= waitMillis) {
                return (screen ?: show(activity)).also { log("(waits for the user)") }
            }
        }
    }

    private fun show(activity: Activity): Screen {
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        var png: File? = null
        if (screensDir != null && root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            screensDir.mkdirs()
            png = File(screensDir, "%02d-%s.png".format(++shown, activity.javaClass.simpleName))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        log("[${activity.javaClass.simpleName}]")
        texts.forEach { log("  \"$it\"") }
        png?.let { log("  PNG: $it") }
        return Screen(activity, texts, png)
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (!view.isShown) {
            return
        }
        if (view is TextView && view.text.isNotBlank()) {
            texts.add(view.text.toString())
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectTexts(view.getChildAt(i), texts)
            }
        }
    }

    private fun find(activity: Activity, idName: String): View? {
        val id = activity.resources.getIdentifier(idName, "id", context.packageName)
        return if (id == 0) null else activity.window.decorView.findViewById(id)
    }

    companion object {
        private val services = mutableMapOf<String, ServiceController<out Service>>()
        private const val STEP_MILLIS = 20L
        /** Time a screen is shown before a press. */
        private const val SETTLE_MILLIS = 500L

        /** An intent as a log line: its action or component, data and extras. */
        fun describe(intent: Intent): String {
            val extras = intent.extras?.let { bundle ->
                bundle.keySet().sorted().joinToString(", ", " {", "}") { "$it=${bundle.get(it)}" }
            } ?: ""
            return (intent.action ?: intent.component?.className ?: "?") + (intent.data?.let { " $it" } ?: "") + extras
        }
    }
}
