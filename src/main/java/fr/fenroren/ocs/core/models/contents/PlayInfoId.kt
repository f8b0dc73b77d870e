/*
 * Holds one cid string per quality level.
 */
package fr.fenroren.ocs.core.models.contents

data class PlayInfoId(
    val hd: String,
    val sd: String,
    val uhd: String
) {
    /**
     * Returns the first non-empty of uhd, hd, then sd; for example, an empty uhd and an hd of "x"
     * give "x", and all empty gives "".
     */
    val cidBestQuality: String get() {
        /* UHD - HD - SD */
        return if (uhd.isNotEmpty()) {
            uhd
        } else if (hd.isNotEmpty()) {
            hd
        } else if (sd.isNotEmpty()) {
            sd
        } else {
           ""
        }
    }
}
