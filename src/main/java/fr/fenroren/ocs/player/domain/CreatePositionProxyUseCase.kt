/*
 * Stores and restores a player's position as a percentage of the content duration. execute returns
 * a new PositionProxy bound to the given scope. Both methods launch there and return at once:
 * saving turns milliseconds into a percentage for the save use case, and restoring turns the
 * stored percentage back into milliseconds and writes it into the player's observable.
 */
package fr.fenroren.ocs.player.domain

import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.SavePlayerBookmarkUseCase
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueObservable
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.PositionProxy
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CreatePositionProxyUseCase(
    private val savePlayerBookmarkUseCase: SavePlayerBookmarkUseCase,
    private val getPlayerBookmarkUseCase: GetPlayerBookmarkUseCase,
) {
    /**
     * Each call creates a fresh anonymous proxy, and the scope passed here sets the dispatcher and
     * lifetime of every save and load job.
     */
    fun execute(ioCoroutineScope: CoroutineScope) = object : PositionProxy {
        override fun savePositionMillis(content: PlayerContent, positionMillis: Long) {
            ioCoroutineScope.launch {
                // Milliseconds over duration in milliseconds, times 100, in float arithmetic:
                // 900000 ms of a 3600 s content gives 900000 / 3600000 * 100 = 25.
                val positionPercentage = positionMillis / (content.durationSeconds * 1000F) * 100
                savePlayerBookmarkUseCase.execute(
                    content.contentId ?: "",
                    positionPercentage
                )
            }
        }

        override fun requestInitialPositionMillis(
            content: PlayerContent,
            initialPositionObservable: ValueObservable<Long>
        ) {
            ioCoroutineScope.launch {
                val bookmarkResult = getPlayerBookmarkUseCase.execute(
                    content.contentId ?: ""
                )
                if (bookmarkResult is Output.Success) {
                    // Percentage back to seconds, for example a position of 50 on a 3600 s content
                    // gives 1800 s.
                    val initialPositionSeconds = bookmarkResult.result.position *
                            content.durationSeconds / 100F
                    // Only OcsPlayerContent carries an end-credits mark, so other content types
                    // resume at the bookmark.
                    if (content is OcsPlayerContent && initialPositionSeconds > content.endCreditsTcIn) {
                        // In case the remote user position gives a position in the Ending credits
                        // we set the position to the beginning of the content
                        initialPositionObservable.value = 0
                    } else {
                        // toLong truncates before scaling, so 1800.7 s becomes 1800000 ms.
                        initialPositionObservable.value = initialPositionSeconds.toLong() * 1000
                    }
                } else {
                    // in case an error occurs starting from the beginning
                    initialPositionObservable.value = 0
                }
            }
        }
    }
}
