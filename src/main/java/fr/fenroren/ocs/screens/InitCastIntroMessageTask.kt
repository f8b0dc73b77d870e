/*
 * Reads the cast intro flag on the IO scope, then fetches the message only when the flag is false.
 */
package fr.fenroren.ocs.screens

import fr.fenroren.ocs.core.models.MessageKey
import kotlinx.coroutines.async

/**
 * Publishes the cast connection message unless the cast intro was already shown
 */
class InitCastIntroMessageTask(
    private val viewModel: ScreenViewModel,
    private val defaultMessage: String
) {

    suspend fun run() {
        if (!viewModel.ioScope.async { viewModel.getCastIntroShownUseCase.execute() }.await()) {
            // Only the body of the fetched message is published. The two lookups run one after the
            // other, and each is awaited before the next step.
            viewModel._castIntroMessageLiveData.value =
                viewModel.ioScope.async { viewModel.getMessageUseCase.execute(
                    MessageKey.CAST_CONNECTION,
                    "",
                    defaultMessage)
                }.await().body
        }
    }
}
