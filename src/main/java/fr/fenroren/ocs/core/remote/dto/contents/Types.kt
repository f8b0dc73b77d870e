/*
 * Maps ICON and TEXT to the raw strings picto and text held in value.
 */
package fr.fenroren.ocs.core.remote.dto.contents

enum class Types(val value: String) {
    ICON("picto"),
    TEXT("text")
}
