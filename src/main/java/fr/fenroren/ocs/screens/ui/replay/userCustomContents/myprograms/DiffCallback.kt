/*
 * Tells the list adapter's diff which entries match: only two real entries that are equal count as
 * the same item with the same content, so a fake entry never matches and is always rebound.
 */
package fr.fenroren.ocs.screens.ui.replay.userCustomContents.myprograms

import androidx.recyclerview.widget.DiffUtil

import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms.MyProgramsContent

internal class DiffCallback : DiffUtil.ItemCallback<MyProgramsContent>() {

    /**
     * Equality also decides identity, so a real entry whose data changed is treated as a removal
     * plus an insertion, not an update.
     */
    override fun areItemsTheSame(
        oldItem: MyProgramsContent, newItem: MyProgramsContent
    ): Boolean =
        oldItem is MyProgramsContent.RealMyProgramsContent && newItem is MyProgramsContent.RealMyProgramsContent && oldItem == newItem


    override fun areContentsTheSame(
        oldItem: MyProgramsContent, newItem: MyProgramsContent
    ): Boolean =
        oldItem is MyProgramsContent.RealMyProgramsContent && newItem is MyProgramsContent.RealMyProgramsContent && oldItem == newItem
}
