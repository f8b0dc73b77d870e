/*
 * Enumerates five platform kinds: Android phone, tablet, TV and two TV boxes.
 */
package fr.fenroren.ocs.core.models

enum class Platforms {
    ANDROID_PHONE,
    ANDROID_TABLET,
    ANDROID_TV,
    BOUYGUES_TV_BOX,
    SWISSCOM_TV_BOX
}
