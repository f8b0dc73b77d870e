/*
 * Groups the user-specific replay data: the my-programs section beside a recommendation section,
 * both held as immutable values.
 */
package fr.fenroren.ocs.core.models.contents.replay.userCustomContents

import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms.MyProgramsSection
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.sections.CustomSection

data class UserCustomContents(val myProgramsSection: MyProgramsSection, val recommendationSection : CustomSection)
