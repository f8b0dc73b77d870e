/*
 * Carries four strings describing the screen and device as one immutable value.
 */
package fr.fenroren.ocs.core.models

data class EnvironmentUserProperties(
    val screen: String,
    val screenType: String,
    val deviceOs: String,
    val deviceHardware: String
)
