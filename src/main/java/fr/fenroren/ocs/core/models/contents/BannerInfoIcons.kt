/*
 * Enumerates banner icon kinds, each paired with a lowercase string value.
 */
package fr.fenroren.ocs.core.models.contents

enum class BannerInfoIcons(val value: String) {
    INEDIT("inedit"),
    US24("us24"),
    HBO("hbo"),
    NH("nh")

}
