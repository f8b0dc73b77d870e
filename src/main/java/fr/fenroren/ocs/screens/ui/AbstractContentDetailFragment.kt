/*
 * Gives content detail screens a shared base that wires their AbstractContentDetailViewModel to
 * the UI without holding any screen state of its own. Subclasses pass the view model into each
 * helper. The play and favourite helpers forward user actions to it together with the matching use
 * case from the injected ContentUseCasesHolder. The observe helpers subscribe to its LiveData with
 * the fragment as lifecycle owner and turn values into a popup or a destination handed to the host
 * activity. Downloads shown in the episode detail popup are deleted only after a confirmation
 * popup, by writing the episode id into the host activity's LiveData.
 */
package fr.fenroren.ocs.screens.ui

import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import fr.fenroren.ocs.commons.app.models.GenericObservable
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.popups.PopupNewFavourite
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.contents.live.LiveContent
import fr.fenroren.ocs.core.models.contents.magazines.MagazineContent
import fr.fenroren.ocs.core.models.contents.series.SeriesContent
import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.ContentUseCasesHolder
import fr.fenroren.ocs.screens.models.CsaIconsHolder

import org.koin.android.ext.android.get

/**
 * The only fields are the three injected dependencies; the view model is owned by the subclass and
 * passed into each helper call.
 */
abstract class AbstractContentDetailFragment : Fragment() {

    /**
     * Resolved through Koin in the field initializer, so the Koin context and this definition must
     * exist before any subclass is instantiated, including when the system recreates the fragment.
     */
    protected val contentUseCasesHolder: ContentUseCasesHolder = get()

    /**
     * Builds both the new-favourite popup and the download delete confirmation popup.
     */
    private val popupFactory: PopupFactory = get()

    /**
     * Not used here directly; it is only handed on to PopupDetailContent.
     */
    private val logger: Logger = get()

    protected fun observeShowNewFavouritePopup(abstractContentDetailViewModel: AbstractContentDetailViewModel) {
        // A false value is ignored, as is a true value already held when observing starts. Each
        // new true value builds and shows a fresh popup, whose never-show-again choice is sent
        // back to the view model.
        var skipRetainedValue = abstractContentDetailViewModel.showNewFavouritePopupLiveData.value == true
        // Each call registers another observer with the fragment as owner, so calling this more
        // than once would show one popup per registration for the same true value.
        abstractContentDetailViewModel.showNewFavouritePopupLiveData.observe(this, Observer<Boolean> { showPopup ->
            if (skipRetainedValue) {
                // Cleared after swallowing exactly one delivery, so every later true value reaches
                // the popup branch.
                skipRetainedValue = false
            } else if (showPopup) {
                // The observer only runs while the fragment's lifecycle is at least started, so
                // requireContext has an attached context here.
                popupFactory.createPopupNewFavourite(requireContext(), object : PopupNewFavourite.Listener {
                    override fun setNeverShowAgain(neverShowAgain: Boolean) {
                        // The use case comes from the shared holder, so the view model never
                        // resolves it itself.
                        abstractContentDetailViewModel.setNewFavouriteNeverShowAgain(contentUseCasesHolder.setNewFavouriteNeverShowAgainUseCase, neverShowAgain)
                    }
                }).show()
            }
        })
    }

    protected fun observeDestinationChange(abstractContentDetailViewModel: AbstractContentDetailViewModel) {
        // Each new destination is passed to the host activity; the cast fails if the fragment is
        // hosted by anything other than an AbstractScreenActivity.
        abstractContentDetailViewModel.destinationLiveData.observe(this, Observer<Destination> {
            (activity as AbstractScreenActivity).onDestinationObserved(it)
        })
    }

    /**
     * Gives three outcomes. When the content is not bookmarkable, the box is hidden. When it is
     * bookmarkable but the user is not authenticated, the box is shown disabled and its checked
     * state and listener are left as they were. When the user is authenticated, the box is
     * enabled, set to currentIsChecked and wired to save changes.
     */
    protected fun setupFavouriteCheckbox(abstractContentDetailViewModel: AbstractContentDetailViewModel,
                                         favouriteCheckBox: AppCompatCheckBox,
                                         contentId: String,
                                         contentTitle: String,
                                         isBookmarkable: Boolean,
                                         currentIsChecked: Boolean) {
        if (isBookmarkable) {
            favouriteCheckBox.visibility = View.VISIBLE
            if (!abstractContentDetailViewModel.isAuthenticated) {
                favouriteCheckBox.isEnabled = false
            } else {
                // Check only if authentication is ok
                favouriteCheckBox.isEnabled = true
                // The initial state is applied before the listener below is attached, so showing
                // an already-favourited content does not trigger a save or a tracking event.
                favouriteCheckBox.isChecked = currentIsChecked
                // Each user toggle saves first, then tracks. For example, checking gives
                // saveFavourite(contentId, contentTitle, true) followed by an ADD event and a
                // popup check. Unchecking gives a save with false and a REMOVE event, with no
                // popup check.
                favouriteCheckBox.setOnCheckedChangeListener { _: CompoundButton?, newValue: Boolean ->
                    abstractContentDetailViewModel.saveFavourite(contentId, contentTitle, newValue, contentUseCasesHolder.saveFavouriteBookmarkUseCase)

                    if (newValue) {
                        abstractContentDetailViewModel.trackContentActionEvent(contentId, TrackingConstants.EventAction.FAVOURITES_DETAILS.value, TrackingConstants.EventLabel.ADD.value, "")
                        // Only asks the view model; the popup itself is shown solely by the
                        // observer registered in observeShowNewFavouritePopup, so that method must
                        // have been called for it to appear.
                        abstractContentDetailViewModel.checkShowNewFavouritePopup(contentUseCasesHolder.getNewFavouriteNeverShowAgainUseCase)
                    } else {
                        abstractContentDetailViewModel.trackContentActionEvent(contentId, TrackingConstants.EventAction.FAVOURITES_DETAILS.value, TrackingConstants.EventLabel.REMOVE.value, "")
                    }
                }
            }
        } else {
            favouriteCheckBox.visibility = View.GONE
        }
    }

    /**
     * Each play helper passes the shared playContentUseCase plus the playlist use case for its
     * content kind (unitary, live, magazine or series). Live, magazine and series also pass the
     * key or episode id to start from.
     */
    protected fun playUnitaryContent(detailLink: String,
                                     unitaryContent: UnitaryContent,
                                     abstractContentDetailViewModel: AbstractContentDetailViewModel) {
        abstractContentDetailViewModel.playUnitaryContent(detailLink, unitaryContent, contentUseCasesHolder.playContentUseCase, contentUseCasesHolder.createPlaylistForUnitaryUseCase)
    }

    /**
     * Trailers need no playlist, so only the play use case is passed.
     */
    protected fun playTrailerContent(detailLink: String,
                                     abstractContentDetailViewModel: AbstractContentDetailViewModel) {
        abstractContentDetailViewModel.playTrailerContent(detailLink, contentUseCasesHolder.playContentUseCase)
    }

    protected fun playLiveContent(detailLink: String,
                                  liveKey: String,
                                  liveContent: LiveContent,
                                  abstractContentDetailViewModel: AbstractContentDetailViewModel) {
        abstractContentDetailViewModel.playLiveContent(detailLink, liveKey, liveContent, contentUseCasesHolder.playContentUseCase, contentUseCasesHolder.createPlaylistForLiveUseCase)
    }

    protected fun playMagazineContent(detailLink: String,
                                      episodeId: String,
                                      magazineContent: MagazineContent,
                                      abstractContentDetailViewModel: AbstractContentDetailViewModel) {
        abstractContentDetailViewModel.playMagazineContent(detailLink, episodeId, magazineContent, contentUseCasesHolder.playContentUseCase, contentUseCasesHolder.createPlaylistForMagazineUseCase)
    }

    protected fun playSeriesContent(detailLink: String,
                                    episodeId: String,
                                    seriesContent: SeriesContent,
                                    abstractContentDetailViewModel: AbstractContentDetailViewModel) {
        abstractContentDetailViewModel.playSeriesContent(detailLink, episodeId, seriesContent, contentUseCasesHolder.playContentUseCase, contentUseCasesHolder.createPlaylistForSeriesUseCase)
    }

    /**
     * Public, unlike the other play helpers; it plays a list the caller has already built, so only
     * the play use case is passed.
     */
    fun playContentsListStartLocally(ocsPlayerContentsList: List<OcsPlayerContent>,
                                     abstractContentDetailViewModel: AbstractContentDetailViewModel) {
        abstractContentDetailViewModel.playContentsListStartLocally(ocsPlayerContentsList, contentUseCasesHolder.playContentUseCase)
    }

    /**
     * Builds and configures the episode detail popup but does not show it; the caller shows it.
     * Download updates reach the popup through the observable and the initial update passed in,
     * not through this fragment.
     */
    fun createDetailContentPopup(episode: Episode,
                                 csaIconsHolder: CsaIconsHolder,
                                 onPlayClickListener: View.OnClickListener,
                                 serializedPageAdapterListener: SerializedPageAdapterListener?,
                                 initialDownloadUpdate: DownloadUpdate,
                                 contentCategory: ContentCategory,
                                 episodesOcsPlayerContents: List<OcsPlayerContent>,
                                 onDismissListener: DialogInterface.OnDismissListener,
                                 downloadUpdateObservable: GenericObservable<DownloadUpdate?>): Popup {

        // Deleting takes two steps: a click only opens a confirmation popup, and nothing is
        // deleted unless its confirm button is pressed; the cancel button has no action here.
        val onClickDeleteListener =
                View.OnClickListener {
                    popupFactory.createPopupConfirmation(
                            requireContext(),
                            getString(R.string.download_delete_popup_title),
                            getString(R.string.download_delete_popup_description),
                            getString(R.string.download_delete_popup_confirmation),
                            View.OnClickListener {
                                (activity as AbstractScreenActivity).uiLiveDataHolder.deleteDownloadLiveData.value = episode.episodeId
                            },
                            getString(R.string.common_cancel)).show()
                }

        val popupDetailContent = PopupDetailContent(
                requireContext(),
                logger,
                serializedPageAdapterListener,
                initialDownloadUpdate,
                contentCategory,
                episodesOcsPlayerContents,
                downloadUpdateObservable,
                onClickDeleteListener)
        // The icons holder is set before prepareLayout receives the episode; the dismiss and play
        // listeners are attached afterwards, before the popup is returned.
        popupDetailContent.setCsaIconsHolder(csaIconsHolder)
        popupDetailContent.prepareLayout(episode)
        popupDetailContent.setOnDismissListener(onDismissListener)
        popupDetailContent.setOnButtonPlayClickListener(onPlayClickListener)
        return popupDetailContent
    }
}
