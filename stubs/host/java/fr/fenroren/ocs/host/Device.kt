// Stand-in for the Android device (host) the app runs on: it opens the screens the app starts, lets their time pass and shows them; its media decoders.
package fr.fenroren.ocs.host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsSpinner
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.RecyclerView
import com.orange.labs.cast.OrangeRouteHelper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/**
 * Runs under Robolectric. [open] starts the activity an intent resolves to through the manifest,
 * then follows the app: each activity it starts (its next started intent) is resolved and opened
 * in turn, the one before (also the last one of an earlier trip) is paused and stopped, and
 * destroyed if it finished. When the activity in front finishes without starting another, the one
 * below comes back, with the result it asked for (startActivityForResult).
 *
 * It does the device's part only: between screens it lets time pass, the main looper's clock and
 * the real clock (the app's IO coroutines) together, in small steps, and loads the pages of its
 * web views ([DeviceWebView]); it acts only when told to, each action in turn once its target is
 * shown: a view id name or a visible text is pressed (a view, a list or spinner entry, a popup's
 * button, a link or button of a web page), `long:` and a view id name or a visible text is long
 * pressed, `list#N` presses the entry at position N (from 0) of the list of that view id name (an
 * entry that shows no text), `field=text` types into a field (a view id name, or a web form's
 * field name), `back` presses the back key. A screen is shown (its visible texts, its
 * popups' included, and a PNG in [screensDir] if given) when it starts another activity, when an
 * action is due and the screen has changed, or when it has started nothing for the wait given,
 * which ends the trip. An intent that no activity of the build answers (a layer not in the build)
 * ends it too. As time passes, the services the app starts run (created once, each start
 * delivered) until they stop themselves.
 */
class Device(
    private val context: Application,
    private val screensDir: File? = null,
    private val log: (String) -> Unit = {}
) {

    /** One screen shown: its activity, the visible texts it showed while in front, its last PNG, and the intent it started, if any. */
    class Screen(val activity: Activity, var texts: List<String>, var png: File?) {
        var next: Intent? = null
        internal var requestCode = -1
        internal var lastShown = texts
    }

    /** An activity of the back stack, and the request code it was started with (-1: no result asked). */
    private class Task(val controller: ActivityController<out Activity>, val requestCode: Int)

    /** The screens shown, in order; [unanswered] is the intent the trip ended on, if no activity answered it. */
    class Trip(val screens: List<Screen>, val unanswered: Intent?) {
        val last: Screen get() = screens.last()

        fun activities(): List<Class<*>> = screens.map { it.activity.javaClass }
    }

    private var shown = 0
    private val stack = mutableListOf<Task>()
    private var serviceStarts = 0

    init {
        // Frames come as the clock passes them, not at once with the clock pushed on: an animation
        // takes its time (Robolectric's default runs it to its end as soon as it starts).
        ShadowChoreographer.setPaused(true)
        // A new device: the services an earlier one left running are ended (libraries keep them in
        // static state).
        services.values.forEach { runCatching { it.destroy() } }
        services.clear()
        installDecoders()
        // A new process: not the media router of an earlier application (its framework router is gone), nor its cast
        // route provider
        ReflectionHelpers.setStaticField(MediaRouter::class.java, "sGlobal", null)
        ReflectionHelpers.setStaticField(OrangeRouteHelper::class.java, "sOrangeProvider", null)
    }

    /**
     * The device's decoders (Robolectric's MediaCodec and MediaCodecList), for the formats of the
     * stand-in's clip: H.264 video (a frame out for each frame in; the screen shows none of it) and
     * AAC audio (1024 samples of silence per access unit, so the audio clock runs at the clip's pace).
     */
    private fun installDecoders() {
        for ((mime, name) in listOf("video/avc" to "device.avc.decoder", "audio/mp4a-latm" to "device.aac.decoder")) {
            ShadowMediaCodecList.addCodec(
                MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) })
                        .setProfileLevels(if (mime.startsWith("video/")) arrayOf(AVC_BASELINE_LEVEL_4) else arrayOf())
                        .apply { if (mime.startsWith("video/")) setColorFormats(intArrayOf(COLOR_FORMAT_YUV420_FLEXIBLE)) }.build()
                ).build()
            )
            ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(BUFFER_BYTES, BUFFER_BYTES, object : ShadowMediaCodec.CodecConfig.Codec {
                private var channels = 1

                override fun onConfigured(format: MediaFormat, surface: android.view.Surface?, crypto: android.media.MediaCrypto?, flags: Int) {
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    }
                }

                override fun process(input: ByteBuffer, output: ByteBuffer) {
                    if (mime.startsWith("audio/")) {
                        output.put(ByteArray(AAC_FRAME_SAMPLES * channels * 2))
                    } else {
                        output.put(input)
                    }
                }
            }))
        }
    }

    /**
     * The device's network: Wi-Fi with Internet access (the active network), or none at all; a Wi-Fi network
     * not yet [validated] (its Internet access unchecked, as behind a captive portal) until called again.
     */
    fun network(wifi: Boolean, validated: Boolean = true) {
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.clearAllNetworks()
        // the active network: Wi-Fi, or none
        val info = if (wifi) ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        ) else null
        connectivity.setActiveNetworkInfo(info)
        if (wifi) {
            val network = ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            if (validated) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            connectivity.addNetwork(network, info)
            connectivity.setNetworkCapabilities(network, capabilities)
        }
    }

    fun open(intent: Intent, press: List<String> = emptyList(), waitMillis: Long = 10_000): Trip = follow(intent, press, waitMillis)

    /** Does [press] on the screen in front, then follows the app as [open] does. */
    fun act(press: List<String>, waitMillis: Long = 10_000): Trip = follow(null, press, waitMillis)

    private fun follow(intent: Intent?, press: List<String>, waitMillis: Long): Trip {
        val screens = mutableListOf<Screen>()
        val toDo = press.toMutableList()
        var next: Intent? = intent
        var requestCode = -1
        var inFront = intent == null
        while (true) {
            if (inFront) {
                inFront = false
            } else if (next != null) {
                val name = context.packageManager.resolveActivity(next, 0)?.activityInfo?.name
                val activityClass = name?.let { runCatching { Class.forName(it).asSubclass(Activity::class.java) }.getOrNull() }
                if (activityClass == null) {
                    log("   (no activity of the build answers it: the trip ends here)")
                    return Trip(screens, next)
                }
                val previous = stack.lastOrNull()?.controller
                previous?.pause()
                val controller = Robolectric.buildActivity(activityClass, Intent(next).setClassName(context, name)).setup()
                previous?.stop()
                if (previous?.get()?.isFinishing == true) {
                    previous.destroy()
                    stack.removeAt(stack.size - 1)
                }
                stack.add(Task(controller, requestCode))
            } else {
                val done = stack.removeAt(stack.size - 1)
                done.controller.pause().stop().destroy()
                val below = stack.lastOrNull() ?: return Trip(screens, null).also { log("(the app is closed)") }
                below.controller.restart()
                if (done.requestCode >= 0) {
                    val finished = shadowOf(done.controller.get())
                    shadowOf(below.controller.get()).callOnActivityResult(done.requestCode, finished.resultCode, finished.resultIntent)
                }
                below.controller.resume()
                log("<- back to ${below.controller.get().javaClass.simpleName}")
            }
            val screen = watch(stack.last().controller.get(), toDo, waitMillis)
            screens.add(screen)
            next = screen.next
            requestCode = screen.requestCode
            if (next == null && !screen.activity.isFinishing) {
                return Trip(screens, null)
            }
        }
    }

    /** Lets [millis] pass with the screens as they are; returns the first intent the app starts meanwhile, if any. */
    fun idle(millis: Long): Intent? {
        var elapsed = 0L
        while (elapsed < millis) {
            step()
            elapsed += STEP_MILLIS
            val started = shadowOf(context).nextStartedActivity
            shadowOf(context).nextStartedActivityForResult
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
        val controller = stack.lastOrNull()?.controller ?: return null
        controller.pause().stop()
        idle(millis)
        controller.restart().resume()
        return watch(controller.get(), mutableListOf(), waitMillis).next
    }

    /** The app's screens closed: the one in front paused and stopped, then each one of the back stack destroyed. */
    fun close() {
        stack.lastOrNull()?.controller?.pause()?.stop()
        stack.asReversed().forEach { it.controller.destroy() }
        stack.clear()
    }

    /**
     * The device left alone for [millis] at once: its clock (the main looper's) moves on and the
     * app's timers fall due in turn; nothing is shown meanwhile.
     */
    fun leaveAlone(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    private fun step() {
        Thread.sleep(STEP_MILLIS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS))
        runServices()
        stack.lastOrNull()?.let { task -> webViews(task.controller.get().window.decorView).forEach { it.browse() } }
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

    private fun watch(activity: Activity, toDo: MutableList<String>, waitMillis: Long): Screen {
        var screen: Screen? = null
        var elapsed = 0L
        while (true) {
            step()
            elapsed += STEP_MILLIS
            val started = shadowOf(activity).nextStartedActivityForResult
            if (started != null) {
                shadowOf(activity).nextStartedActivity
                return show(activity, screen).also {
                    it.next = started.intent
                    it.requestCode = started.requestCode
                    log("-> ${describe(started.intent)}")
                }
            }
            if (activity.isFinishing) {
                return show(activity, screen).also { log("(${activity.javaClass.simpleName} finishes)") }
            }
            val action = toDo.firstOrNull()
            if (action != null && elapsed >= SETTLE_MILLIS && act(activity, action, dryRun = true)) {
                screen = show(activity, screen)
                log(if (action == BACK || '=' in action) action else if (action.startsWith(LONG)) "long press ${action.removePrefix(LONG)}" else "press $action")
                act(activity, action, dryRun = false)
                toDo.removeAt(0)
                elapsed = 0
            } else if (elapsed >= waitMillis) {
                return show(activity, screen).also { log("(waits for the user)") }
            }
        }
    }

    /** Does [action] on the screen (or only tells whether its target is shown, for a dry run). */
    private fun act(activity: Activity, action: String, dryRun: Boolean): Boolean {
        val dialogs = popups(activity)
        if (action == BACK) {
            if (!dryRun) dialogs.lastOrNull()?.onBackPressed() ?: activity.onBackPressed()
            return true
        }
        val roots = dialogs.reversed().map { it.window!!.decorView } + activity.window.decorView
        val field = action.substringBefore('=', "")
        if (field.isNotEmpty()) {
            val value = action.substringAfter('=')
            val editText = roots.firstNotNullOfOrNull { find(it, field) } as? EditText
            if (editText != null) {
                if (!dryRun) editText.setText(value)
                return true
            }
            val web = roots.flatMap { webViews(it) }.firstOrNull { it.hasField(field) } ?: return false
            if (!dryRun) web.type(field, value)
            return true
        }
        if (action.startsWith(LONG)) {
            val target = action.removePrefix(LONG)
            var view = roots.firstNotNullOfOrNull { find(it, target) ?: findText(it, target) } ?: return false
            // a long press reaches the view, or the first of its parents that takes long clicks
            while (!view.isLongClickable && view.parent is View) view = view.parent as View
            if (!dryRun) view.performLongClick()
            return true
        }
        val entry = LIST_ENTRY.matchEntire(action)
        if (entry != null) {
            val list = roots.firstNotNullOfOrNull { find(it, entry.groupValues[1]) } as? RecyclerView
            val item = list?.findViewHolderForAdapterPosition(entry.groupValues[2].toInt())?.itemView?.takeIf { it.isShown } ?: return false
            if (!dryRun) press(item)
            return true
        }
        val view = roots.firstNotNullOfOrNull { find(it, action) ?: findText(it, action) }
        if (view != null) {
            if (!dryRun) press(view)
            return true
        }
        val web = roots.flatMap { webViews(it) }.firstOrNull { it.canPress(action) }
        if (web != null) {
            if (!dryRun) web.press(action)
            return true
        }
        for (adapterView in roots.flatMap { views(it) }.filterIsInstance<AdapterView<*>>()) {
            val adapter = adapterView.adapter ?: continue
            for (position in 0 until adapter.count) {
                val texts = mutableListOf<String>()
                // a spinner's entries are the views of its drop-down list
                val entry = if (adapterView is AbsSpinner) adapterView.adapter.getDropDownView(position, null, adapterView as ViewGroup)
                else adapter.getView(position, null, adapterView as ViewGroup)
                collectTexts(entry, texts, onlyShown = false)
                if (texts.any { it.equals(action, ignoreCase = true) }) {
                    if (!dryRun) adapterView.setSelection(position)
                    return true
                }
            }
        }
        return false
    }

    /** Shows the screen (texts and PNG) if it is new or has changed since [screen] showed it. */
    private fun show(activity: Activity, screen: Screen?): Screen {
        val root = activity.window.decorView
        val dialogs = popups(activity)
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        dialogs.forEach { collectTexts(it.window!!.decorView, texts) }
        if (screen != null && screen.lastShown == texts) {
            return screen
        }
        var png: File? = null
        if (screensDir != null && root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            dialogs.map { it.window!!.decorView }.filter { it.width > 0 }.forEach { popup ->
                canvas.save()
                canvas.translate((root.width - popup.width) / 2f, (root.height - popup.height) / 2f)
                popup.draw(canvas)
                canvas.restore()
            }
            screensDir.mkdirs()
            png = File(screensDir, "%02d-%s.png".format(++shown, activity.javaClass.simpleName))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        log("[${activity.javaClass.simpleName}]")
        texts.forEach { log("  \"$it\"") }
        png?.let { log("  PNG: $it") }
        return (screen ?: Screen(activity, texts, png)).also {
            it.texts += texts.filter { text -> text !in it.texts }
            it.lastShown = texts
            it.png = png
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>, onlyShown: Boolean = true) {
        if (onlyShown && !view.isShown) {
            return
        }
        if (view is TextView && view.text.isNotBlank()) {
            texts.add(view.text.toString())
        }
        if (view is WebView) {
            (Shadow.extract<Any>(view) as? DeviceWebView)?.let { texts.addAll(it.texts()) }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectTexts(view.getChildAt(i), texts, onlyShown)
            }
        }
    }

    /** The view of that id name, if shown. */
    private fun find(root: View, idName: String): View? {
        val id = context.resources.getIdentifier(idName, "id", context.packageName)
        return if (id == 0) null else root.findViewById<View>(id)?.takeIf { it.isShown }
    }

    /** The shown view showing that text (a button without text: its label, such as the cast button's). */
    private fun findText(root: View, text: String): View? =
        views(root).firstOrNull { it.isShown && ((it as? TextView)?.text ?: it.contentDescription)?.toString().equals(text, ignoreCase = true) }

    /** A press on [view] reaches the view, or the first of its parents that takes clicks, or the list it is an entry of. */
    private fun press(view: View) {
        var target = view
        while (!target.hasOnClickListeners() && !target.isClickable && target.parent is View) {
            val list = target.parent as? AdapterView<*>
            if (list != null) {
                val position = list.getPositionForView(target)
                list.performItemClick(target, position, list.getItemIdAtPosition(position))
                return
            }
            target = target.parent as View
        }
        target.performClick()
    }

    /** The popups the activity shows (not those of the activities below it). */
    private fun popups(activity: Activity): List<Dialog> = ShadowDialog.getShownDialogs().filter { dialog ->
        var context = dialog.context
        while (context is ContextWrapper && context !is Activity) {
            context = context.baseContext
        }
        dialog.isShowing && (context == activity || context !is Activity)
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun webViews(root: View): List<DeviceWebView> =
        views(root).filterIsInstance<WebView>().mapNotNull { Shadow.extract<Any>(it) as? DeviceWebView }

    companion object {
        private val services = mutableMapOf<String, ServiceController<out Service>>()
        private const val STEP_MILLIS = 20L
        private const val BUFFER_BYTES = 64 * 1024
        private const val AAC_FRAME_SAMPLES = 1024
        private const val COLOR_FORMAT_YUV420_FLEXIBLE = 0x7F420888
        private val AVC_BASELINE_LEVEL_4 = MediaCodecInfo.CodecProfileLevel().apply {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
            level = MediaCodecInfo.CodecProfileLevel.AVCLevel4
        }
        /** Time a screen is shown before a press. */
        private const val SETTLE_MILLIS = 500L
        private const val BACK = "back"
        private const val LONG = "long:"
        private val LIST_ENTRY = Regex("(\\w+)#(\\d+)")

        /** The activities the app has started outside its screens (from an opened notification), in order. */
        fun startedOutsideScreens(context: Application): List<Intent> {
            generateSequence { shadowOf(context).nextStartedActivityForResult }.count()
            return generateSequence { shadowOf(context).nextStartedActivity }.toList().reversed()
        }

        /** An intent as a log line: its action or component, data and extras. */
        fun describe(intent: Intent): String {
            val extras = intent.extras?.let { bundle ->
                bundle.keySet().sorted().joinToString(", ", " {", "}") { "$it=${bundle.get(it)}" }
            } ?: ""
            return (intent.action ?: intent.component?.className ?: "?") + (intent.data?.let { " $it" } ?: "") + extras
        }
    }
}
