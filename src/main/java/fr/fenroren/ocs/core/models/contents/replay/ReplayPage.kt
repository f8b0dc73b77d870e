/*
 * Immutable replay page model: hero-zone contents kept apart from the ordered sections.
 */
package fr.fenroren.ocs.core.models.contents.replay

import fr.fenroren.ocs.core.models.contents.OverviewContent

data class ReplayPage(val heroZoneContents: List<OverviewContent>, val sections: List<ReplaySection>)
