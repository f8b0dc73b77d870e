/*
 * Enum of quality labels; NA carries an empty value string.
 */
package fr.fenroren.ocs.core.models.contents

enum class Quality(val value: String) {
    HD("HD"),
    UHD("UHD"),
    NA("")
}
