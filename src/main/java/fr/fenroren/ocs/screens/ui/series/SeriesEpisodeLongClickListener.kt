/*
 * Handles a long press on an episode. It first vibrates through the fragment's helper, then
 * switches on remove mode by setting new parameters on the activity's shared UI live data, with no
 * item given.
 */
package fr.fenroren.ocs.screens.ui.series

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.screens.AbstractScreenActivity
import kotlin.jvm.internal.Lambda

internal class SeriesEpisodeLongClickListener(val adapter: SeriesAdapter, val fragment: SeriesFragment) : Lambda<Unit>(1), Function1<Episode, Unit> {
        override operator fun invoke(episode: Episode) {
            // The vibration runs before the cast below, so it still fires if the adapter's
            // activity is not an AbstractScreenActivity and the cast throws ClassCastException.
            fragment.vibratorHelper.vibrate()
            (adapter.activity as AbstractScreenActivity)
                .uiLiveDataHolder.removeModeLiveData.value =
                UiLiveDataHolder.RemoveModeParameters(
                    true,
                    null
                )
        }
    }
