// Stand-in for the Android device (host) the app runs on: it opens the screens the app starts, lets their time pass and shows them; its media decoders.
package fr.fenroren.ocs.host

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/**
 * Runs under Robolectric. [open] starts the activity an intent resolves to through the manifest,
 * then follows the app: each activity it starts (its next started intent) is resolved and opened
 * in turn, the one before (also the last one of an earlier trip) is paused and stopped, and
 * destroyed if it finished.
 *
 * It does the device's part only: between screens it lets time pass, the main looper's clock and
 * the real clock (the app's IO coroutines) together, in small steps; it presses a view only when
 * told to (by view id name, once that view is shown). A screen is shown (its visible texts, those
 * of a popup on it included, and a PNG in [screensDir] if given) when it starts another activity, when a press is due, or when it
 * has started nothing for the wait given, which ends the trip. An intent that no activity of the
 * build answers (a layer not in the build) ends it too.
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

    init {
        // Frames come as the clock passes them, not at once with the clock pushed on: an animation
        // takes its time (Robolectric's default runs it to its end as soon as it starts).
        ShadowChoreographer.setPaused(true)
        installDecoders()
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

    /** The device's network: Wi-Fi with Internet access, or none at all. */
    fun network(wifi: Boolean) {
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.clearAllNetworks()
        if (wifi) {
            val network = ShadowNetwork.newInstance(1)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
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
     * The device left alone for [millis] at once: its clock (the main looper's) moves on and the
     * app's timers fall due in turn; nothing is shown meanwhile.
     */
    fun leaveAlone(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    private fun step() {
        Thread.sleep(STEP_MILLIS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS))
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
        // a popup the screen shows on top of it
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.ownerActivity == activity }?.let {
            collectTexts(it.window!!.decorView, texts)
        }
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

        /** An intent as a log line: its action or component, data and extras. */
        fun describe(intent: Intent): String {
            val extras = intent.extras?.let { bundle ->
                bundle.keySet().sorted().joinToString(", ", " {", "}") { "$it=${bundle.get(it)}" }
            } ?: ""
            return (intent.action ?: intent.component?.className ?: "?") + (intent.data?.let { " $it" } ?: "") + extras
        }
    }
}
