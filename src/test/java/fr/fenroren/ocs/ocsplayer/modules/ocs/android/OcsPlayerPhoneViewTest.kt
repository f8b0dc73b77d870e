/*
 * Builds an OcsPlayerPhoneView in a bare Robolectric activity and prepares it for an episode with
 * fixed app data and an OcsPlayerSupervisor. It then checks the bound controls: the composed
 * title, the next-episode and seek areas, the toolbar menu entries and the fullscreen button. Both
 * provider objects return constant values, so the view's output depends only on the episode's
 * fields.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadQuality
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerPhoneView
import okhttp3.Cache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Player controls: the phone view prepared for an episode through the supervisor's
 * playback manager factory.
 */
@RunWith(RobolectricTestRunner::class)
class OcsPlayerPhoneViewTest {

    @Test
    fun episodeControlsAreBoundOnThePhoneLayout() {
        // A plain Activity that setup() creates, starts and resumes; it serves both as the view's
        // context and as the provider's activity context.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val appData = object : AppDataProvider {
            override fun provideAppVersionName() = "1.0"
            override fun provideIsTv() = false
            override fun providePreferredAudioLanguage(content: PlayerContent) = "fra"
            override fun providePreferredTextLanguage(content: PlayerContent) = "fra"
            override fun provideProfileId() = "p1"
            override fun provideProviderId(): String? = null
            override fun provideSettingsYouboraEnabled() = false
        }
        // No cache, token or user; the base URL points at localhost, and the download quality is
        // the low one.
        val ocsApp = object : OcsAppProvider {
            override fun provideActivityContext() = activity
            override fun provideApiServiceBaseUrl() = "http://localhost/"
            override fun provideOkHttpCache(): Cache? = null
            override fun provideBearerToken(): String? = null
            override fun provideDeviceRomIdSuffix(): String? = ""
            override fun provideLiveMaxInactivitySeconds() = 0
            override fun provideUserId(): String? = null
            override fun provideDownloadQuality(): DownloadQuality = DownloadQuality.LowBitrateQuality()
        }
        // Only the fields that feed the title are set.
        val episode = SerializedOcsPlayerContent().apply {
            title = "Le retour"
            seriesTitle = "La série"
            seasonNumber = 2
            episodeNumber = 3
            seasonEpisodeCount = 10
        }
        val view = OcsPlayerPhoneView(activity)

        view.prepare(episode, appData, ocsApp, OcsPlayerSupervisor(activity))

        // Traced: series title, then season 2, then episode 3 out of 10, then the episode title
        // after a colon.
        assertEquals("La série - Saison 2 - Épisode 3/10 : Le retour", view.findViewById<TextView>(R.id.title).text.toString())
        // no playlist, so no next episode; not live, so the seek buttons stay
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.next_ep_button).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.playback_container).visibility)
        val menu = view.findViewById<Toolbar>(R.id.player_toolbar).menu
        // The languages entry is expected to be hidden after prepare.
        assertFalse(menu.findItem(R.id.menu_languages).isVisible)
        // Trimmed, so only the visible words of the menu title are compared.
        assertEquals("Résumé", menu.findItem(R.id.menu_read_summary).title.toString().trim())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.fullscreen_button).visibility)
    }
}
