/*
 * Holds the main and IO coroutine dispatchers as one injectable pair.
 */
package fr.fenroren.ocs.core.commons

import kotlinx.coroutines.CoroutineDispatcher

class AppDispatchers(
    val main: CoroutineDispatcher,
    val io: CoroutineDispatcher
)
