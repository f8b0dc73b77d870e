/*
 * Pairs a request code, a result code and an extra key for one activity-result round trip.
 */
package fr.fenroren.ocs.commons.app.models

enum class ActivityResultEnums(
    val requestCode: Int,
    val resultCode: Int,
    val extraBundleKey: String
) {
    INTENT_RESULT_CONTENT_DETAIL_REDIRECTION(
        1,
        1000,
        "intent.result.content.detail.redirection"
    )
}
