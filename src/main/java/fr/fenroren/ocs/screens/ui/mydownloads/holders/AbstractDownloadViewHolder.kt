/*
 * Declares an empty abstract RecyclerView.ViewHolder base that only passes its item view to the
 * superclass.
 */
package fr.fenroren.ocs.screens.ui.mydownloads.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class AbstractDownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
