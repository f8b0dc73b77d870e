/*
 * Closed hierarchy of my-programs items, so a `when` over it must handle both subtypes before it
 * compiles.
 */
package fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms

sealed class MyProgramsContent {

    data class RealMyProgramsContent(
        val position: Float,
        val title: String,
        val subTitle: String,
        val highRightIcon: List<String>,
        val imageUrl: String,
        val id: String,
        val detailLink: String
    ) : MyProgramsContent()

    /**
     * Placeholder variant carrying only a color resource id, with no title, image or link.
     */
    data class FakeMyProgramsContent(val backgroundColorResId: Int) : MyProgramsContent()

}
