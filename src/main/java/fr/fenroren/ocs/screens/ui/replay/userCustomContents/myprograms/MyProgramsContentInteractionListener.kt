/*
 * The adapter hands these callbacks to each real holder when it creates it. Every callback
 * receives a real entry, so fake tiles raise no events through this interface.
 */
package fr.fenroren.ocs.screens.ui.replay.userCustomContents.myprograms

import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms.MyProgramsContent.RealMyProgramsContent

/**
 * Receives interaction events from the my programs items.
 */
interface MyProgramsContentInteractionListener {
    fun onClickMyProgramsTitle(myProgramsContent: RealMyProgramsContent)
    fun onClickMyProgramsPicture(myProgramsContent: RealMyProgramsContent)
    fun onLongPressMyPrograms(myProgramsContent: RealMyProgramsContent)
    fun onDeleteMyPrograms(myProgramsContent: RealMyProgramsContent)
}
