/*
 * Wraps one mutable Boolean flag, false by default, that holders share and toggle.
 */
package fr.fenroren.ocs.player.models

data class ApiPlayController(
    var isApiPlayExecuting: Boolean = false
)
