package fr.fenroren.ocs.core.commons

/** The logger the core layers get injected; it writes through the player's [fr.fenroren.ocs.ocsplayer.core.tools.Logger]. */
class Logger {

    fun d(tag: String, message: String) = fr.fenroren.ocs.ocsplayer.core.tools.Logger.d(tag, message)

    fun e(tag: String, message: String, throwable: Throwable? = null) =
        fr.fenroren.ocs.ocsplayer.core.tools.Logger.e(tag, message, throwable)
}
