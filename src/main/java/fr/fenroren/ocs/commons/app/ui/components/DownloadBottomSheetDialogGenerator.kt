/*
 * Contract for building a DownloadBottomSheetDialog tied to a given Activity.
 */
package fr.fenroren.ocs.commons.app.ui.components

import android.app.Activity

interface DownloadBottomSheetDialogGenerator {
    fun generate(activity: Activity): DownloadBottomSheetDialog
}
