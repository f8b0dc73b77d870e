/*
 * Builds the argument-free navigation action to the downloads screen, and the private constructor
 * leaves the factory as the only entry.
 */
package fr.fenroren.ocs.screens.ui.myocs

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import fr.fenroren.ocs.screens.R

class MyOcsFragmentDirections private constructor() {
  companion object {
    fun moveToMyDownloads(): NavDirections = ActionOnlyNavDirections(R.id.move_to_my_downloads)
  }
}
