/*
 * Pairs an optional File with an INTERNAL or EXTERNAL location tag.
 */
package fr.fenroren.ocs.ocsplayer.core.models

import java.io.File

class Directory(
    val directory: File?,
    val location: Location,
) {

    enum class Location(val label: String) {
        INTERNAL("INTERNAL"),
        EXTERNAL("EXTERNAL");

        companion object {
            /**
             * Any label other than EXTERNAL, including unknown text, falls back to INTERNAL.
             */
            fun fromLabel(label: String): Location = if (label == EXTERNAL.label) EXTERNAL else INTERNAL
        }
    }
}
