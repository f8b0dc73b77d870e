/*
 * Maps the two entry kinds to the view type numbers the adapter compares.
 */
package fr.fenroren.ocs.screens.ui.replay.userCustomContents.myprograms

enum class MyProgramsItemsTypes(val value: Int) {
        REAL_ITEM(0), FAKE_ITEM(1);
    }
