/*
 * Wraps an Android Dialog built from the layout resource each subclass passes in, behind the Popup
 * interface. Construction creates the dialog, makes its window background transparent and then
 * calls the subclass's initUI to wire views. Show, dismiss and setCancelable log and swallow any
 * exception, while isShowing and cancel call the dialog directly.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import fr.fenroren.ocs.core.commons.Logger

abstract class AbstractPopup(protected val context: Context,
                             protected val logger: Logger,
                             layoutResId: Int) : Popup {

    companion object {
        private val LOG_TAG: String = AbstractPopup::class.java.name
    }

    protected val dialog: Dialog = createCustomDialog(layoutResId)

    /**
     * initUI runs from this base constructor, before any subclass property initializer, so
     * overrides can use dialog and context but not subclass state.
     */
    init {
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initUI()
    }

    override fun setCancelable(cancelable: Boolean) {
        try {
            dialog.setCancelable(cancelable)
        } catch (e: Exception) {
            logger.e(LOG_TAG, e.message ?: "", e)
        }
    }

    override fun dismiss() {
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            logger.e(LOG_TAG, e.message ?: "", e)
        }
    }

    override fun show() {
        try {
            dialog.show()
        } catch (e: Exception) {
            logger.e(LOG_TAG, e.message ?: "", e)
        }
    }

    override fun isShowing(): Boolean {
        return dialog.isShowing
    }

    override fun cancel() {
        dialog.cancel()
    }

    private fun createCustomDialog(layoutResId: Int): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(layoutResId)
        return dialog
    }

    abstract fun initUI()
}
