/*
 * Names two delivery kinds, each paired with its lowercase string value in type.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models

enum class DeliveryType(val type: String) {
    STREAMING("streaming"),
    DOWNLOAD("download")
}
