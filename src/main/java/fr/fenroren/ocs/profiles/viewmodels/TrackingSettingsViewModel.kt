/*
 * View model that reads the user's tracking-answered and tracking-enabled flags plus the TOS legal
 * link URL on the IO scope, then publishes them together as one TrackingSettingsData through a
 * LiveData on the main scope. Saving a new choice runs separately on the IO scope and does not
 * republish that LiveData.
 */
package fr.fenroren.ocs.profiles.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.configurations.GetLegalLinksUseCase
import fr.fenroren.ocs.core.domain.user.AnswerTrackingUseCase
import fr.fenroren.ocs.core.domain.user.GetTrackingAnsweredUseCase
import fr.fenroren.ocs.core.domain.user.GetTrackingEnabledUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.configuration.LegalLinkKeys
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Configuration of the tracking manager
 */
class TrackingSettingsViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val logger: Logger,
    private val getTrackingAnsweredUseCase: GetTrackingAnsweredUseCase,
    private val getTrackingEnabledUseCase: GetTrackingEnabledUseCase,
    private val answerTrackingUseCase: AnswerTrackingUseCase,
    private val getLegalLinksUseCase: GetLegalLinksUseCase,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {
    /**
     * Backing mutable holder, written only from initLiveDatas on the main scope.
     */
    private val _trackingSettingsLiveData = MutableLiveData<TrackingSettingsData>()
    val trackingSettingsLiveData: LiveData<TrackingSettingsData>
        get() = _trackingSettingsLiveData

    /**
     * Trigger tracking answered, tracking enabled and get Tos url
     */
    fun initLiveDatas() {
        // Each async is awaited at once, so the three reads run one after another rather than in
        // parallel.
        mainScope.launch {
            val trackingAnswered: Boolean = ioScope.async {
                getTrackingAnsweredUseCase.execute()
            }.await()

            val trackingEnabled: Boolean = ioScope.async {
                getTrackingEnabledUseCase.execute()
            }.await()

            val helpUrl: String = ioScope.async {
                // A missing TOS link or a null url becomes an empty string.
                getLegalLinksUseCase.execute().getLink(LegalLinkKeys.TOS.key)?.url.orEmpty()
            }.await()

            // Set only after all three reads succeed; if any read throws, the earlier value stays.
            _trackingSettingsLiveData.value = TrackingSettingsData(
                trackingAnswered = trackingAnswered,
                trackingEnabled = trackingEnabled,
                helpUrl = helpUrl
            )
        }
    }

    /**
     * Observers of trackingSettingsLiveData see the new answer only after initLiveDatas runs
     * again.
     */
    fun saveTrackingPreferences(enabled: Boolean) {
        ioScope.launch {
            answerTrackingUseCase.execute(enabled)
        }
    }

    data class TrackingSettingsData(
        val trackingAnswered: Boolean,
        val trackingEnabled: Boolean,
        val helpUrl: String
    )
}
