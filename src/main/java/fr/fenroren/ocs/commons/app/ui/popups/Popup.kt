/*
 * Operations AbstractPopup implements by delegating to its Android Dialog.
 */
package fr.fenroren.ocs.commons.app.ui.popups

interface Popup {
    fun show()
    fun dismiss()
    fun setCancelable(cancelable: Boolean)
    fun isShowing(): Boolean
    fun cancel()
}
