/*
 * Titled, counted my-programs section whose list type admits only real items, never placeholders.
 */
package fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms

data class MyProgramsSection(val title: String,val count: Int, val contents: List<MyProgramsContent.RealMyProgramsContent>)
