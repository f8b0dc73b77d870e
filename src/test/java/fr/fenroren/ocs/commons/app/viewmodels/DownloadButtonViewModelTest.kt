/*
 * Drives DownloadButtonViewModel through a real DownloadButton hosted in a Robolectric activity,
 * and checks what each click posts to a shared UiLiveDataHolder. The init block restarts Koin with
 * singletons taken from CommonsTestGraph. It sits before the activity, view model and button
 * fields because Kotlin runs property initialisers and init blocks in declaration order, so Koin
 * is already started when those are created. Each test calls draw to bind a DownloadUpdate for
 * content C1 to the button, clicks it, then reads the holder's LiveData values or the latest
 * dialog.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Application
import android.view.View
import android.widget.TextView
import fr.fenroren.ocs.commons.app.CommonsTestGraph
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.domain.CreatePlayerSettingsUseCase
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.review.OcsReviewManager
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.commons.app.ui.components.DownloadBottomSheetDialog.Actions
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.commons.app.unused
import fr.fenroren.ocs.core.domain.analytics.IncrementAndGetNbDownloadsUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetAllPlayerBookmarksUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.downloads.CheckCanDownloadUseCase
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.profiles.GetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.GetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.core.domain.profiles.GetTextLanguageUseCase
import fr.fenroren.ocs.core.domain.review.CanRequestReviewUseCase
import fr.fenroren.ocs.core.domain.screens.contents.IsContentAvailableUseCase
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A screen of the app: it only brings the shared activity's dependencies. */
class DownloadingScreenActivity : AbstractActivity()

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadButtonViewModelTest {

    /**
     * Built before the init block so its logger, repositories and factories can go into Koin. The
     * same graph instances are also passed to the view model and to startDownload, so both paths
     * share them.
     */
    private val graph = CommonsTestGraph(RuntimeEnvironment.getApplication())

    init {
        // One forceSd instance is shared by CreatePlayerSettingsUseCase and
        // GetConfigForPlayerUseCase, rather than each building its own.
        val forceSd = GetLocaleForceSdQualityUseCase(graph.userRepository, graph.logger)
        // Koin refuses a second startKoin while a global context is running, so any context still
        // alive is stopped first.
        stopKoin()
        startKoin {
            // Every definition here is a single, so each type resolves to one instance for the
            // life of this Koin context.
            modules(module {
                single { graph.logger }
                single { graph.popupFactory }
                single { graph.ocsDownloadSupervisor }
                single { AirshipManager(graph.logger) }
                single { IncrementAndGetNbDownloadsUseCase(graph.sharedPrefsHelper) }
                single { CreatePlayerSettingsUseCase(forceSd) }
                single {
                    GetConfigForPlayerUseCase(
                        unused(), graph.userRepository, unused(),
                        GetAudioLanguageUseCase(graph.sharedPrefsHelper, graph.userRepository),
                        GetTextLanguageUseCase(graph.sharedPrefsHelper, graph.userRepository),
                        forceSd
                    )
                }
                single {
                    OcsReviewManager(
                        CanRequestReviewUseCase(
                            GetPlayerBookmarkUseCase(unused()), GetAllPlayerBookmarksUseCase(unused()),
                            graph.getAuthStatusUseCase, graph.getSelectedProfileUseCase, graph.sharedPrefsHelper, graph.platforms
                        ),
                        graph.logger
                    )
                }
            })
        }
    }

    /**
     * Before setup, build has created the activity but has not run onCreate. Setting the theme in
     * also therefore applies AppTheme before setup runs the lifecycle and inflates the views.
     */
    private val activity = Robolectric.buildActivity(DownloadingScreenActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }
        .setup().get()
    /**
     * The view model is built by hand, not taken from Koin. Its use cases run on the graph's
     * repositories and auth status, and the button is later bound to it through draw.
     */
    private val viewModel = DownloadButtonViewModel(
        graph.dispatchers,
        graph.platforms,
        CheckCanDownloadUseCase(ConnectivityManager(activity), graph.userRepository, graph.getAuthStatusUseCase, graph.logger),
        IsContentAvailableUseCase(unused()),
        graph.logger,
        graph.trackingManagerUtils,
        graph.popupFactory
    )
    private val holder = UiLiveDataHolder()
    /**
     * Its id C1 matches the id in every DownloadUpdate that draw builds, and playlist holds only
     * this content.
     */
    private val content = UnitaryOcsPlayerContent().apply { contentId = "C1" }
    private val playlist = listOf(content)
    private val button = DownloadButton(activity)

    /**
     * Stops the context started in init so the next test instance can start its own.
     */
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Each call rebinds the same button and holder with a new DownloadUpdate. Only status, percent
     * and origin vary; the other fields stay fixed, for example 2 and 5, which the QUEUED case
     * shows as 2/5.
     */
    private fun draw(status: DownloadStatus, percent: Float = 0f, origin: DownloadButtonViewModel.DownloadButtonOrigin =
        DownloadButtonViewModel.DownloadButtonOrigin.OTHER) =
        viewModel.drawDownloadButton(
            activity, origin, button, ContentCategory.MOVIE,
            DownloadUpdate("C1", percent, 0L, status, 2, 5, 0L, "detail"), content, playlist, true, holder
        )

    /**
     * Reads the current text of one child view of the button; which id holds text tells which
     * state layout is shown.
     */
    private fun label(id: Int) = button.findViewById<TextView>(id).text.toString()

    /**
     * Clicks, then returns the actions of the bottom sheet the view model posted. The !! fails the
     * test with a NullPointerException if the click posted no sheet.
     */
    private fun sheetActionsAfterClick(): List<Actions> {
        button.performClick()
        return holder.downloadBottomSheetDialogDialogLiveData.value!!.actions
    }

    @Test
    fun aClickAsksForTheDownloadOnceAndARefusalGivesTheButtonBack() {
        draw(DownloadStatus.NOT_DOWNLOADED)
        // A first click on a not downloaded item posts a start request carrying the category,
        // content and playlist.
        button.performClick()
        assertEquals(
            UiLiveDataHolder.StartDownloadParameters(ContentCategory.MOVIE, content, playlist),
            holder.startDownloadLiveData.value
        )
        // The download image is gone once the request is posted.
        assertNull(button.findViewById(R.id.layout_button_download_root_download_image))

        // Clearing the value lets the next assert show that a second click posts nothing while the
        // first request is pending.
        holder.startDownloadLiveData.value = null
        button.performClick()
        assertNull(holder.startDownloadLiveData.value)

        // The screen passes the request on; nobody is signed in on this device.
        viewModel.startDownload(holder, graph.ocsDownloadSupervisor, ContentCategory.MOVIE, content, playlist)

        // After startDownload the holder asks for the login screen and the button gets its image
        // back, so a new click posts a fresh request.
        assertEquals(true, holder.redirectToLoginLiveData.value)
        assertNotNull(button.findViewById(R.id.layout_button_download_root_download_image))
        button.performClick()
        assertNotNull(holder.startDownloadLiveData.value)
    }

    @Test
    fun eachDownloadStatusHasItsLookAndItsAction() {
        // 42.7 is shown as "42 %", so the fraction is dropped rather than rounded. DOWNLOADING
        // offers cancel then pause.
        draw(DownloadStatus.DOWNLOADING, 42.7f)
        assertEquals("42 %", label(R.id.layout_button_download_root_progress_label))
        assertEquals(listOf(Actions.CANCEL, Actions.PAUSE), sheetActionsAfterClick())

        // STOPPED replaces the percentage with the paused text and offers resume instead of pause.
        draw(DownloadStatus.STOPPED, 42.7f)
        assertEquals(activity.getString(R.string.button_download_paused), label(R.id.layout_button_download_root_progress_label))
        assertEquals(listOf(Actions.CANCEL, Actions.RESUME), sheetActionsAfterClick())

        // QUEUED shows the two fixed counts from draw as "2/5" and offers the same actions as
        // DOWNLOADING.
        draw(DownloadStatus.QUEUED)
        assertEquals("2/5", label(R.id.layout_button_download_root_queued_label))
        assertEquals(listOf(Actions.CANCEL, Actions.PAUSE), sheetActionsAfterClick())

        // NO_LICENSE shows its percentage on the error label, and a click posts failed-popup
        // parameters instead of opening a sheet.
        draw(DownloadStatus.NO_LICENSE, 10f)
        assertEquals("10 %", label(R.id.layout_button_download_root_error_label))
        button.performClick()
        assertEquals(
            UiLiveDataHolder.DownloadFailedPopupParameters(ContentCategory.MOVIE, content, playlist),
            holder.showDownloadFailedPopupLiveData.value
        )

        // A completed item drawn with origin OTHER posts remove mode with true and its id.
        draw(DownloadStatus.COMPLETED)
        button.performClick()
        assertEquals(UiLiveDataHolder.RemoveModeParameters(true, "C1"), holder.removeModeLiveData.value)

        // From UNITARY_FRAGMENT the same click opens a confirmation dialog instead, and only its
        // confirm button posts C1 for deletion.
        draw(DownloadStatus.COMPLETED, origin = DownloadButtonViewModel.DownloadButtonOrigin.UNITARY_FRAGMENT)
        button.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.popup_confirmation_button).performClick()
        assertEquals("C1", holder.deleteDownloadLiveData.value)
    }
}
