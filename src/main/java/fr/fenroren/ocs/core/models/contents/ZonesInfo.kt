/*
 * Immutable record of a duration, an end-credits flag and integer in/out pairs for three zones.
 */
package fr.fenroren.ocs.core.models.contents

data class ZonesInfo(
    val duration: Int,
    val endCreditsAutoCompleted: Boolean,
    val previouslyTcIn: Int,
    val previouslyTcOut: Int,
    val startCreditsTcIn: Int,
    val startCreditsTcOut: Int,
    val endCreditsTcIn: Int,
    val endCreditsTcOut: Int
)
