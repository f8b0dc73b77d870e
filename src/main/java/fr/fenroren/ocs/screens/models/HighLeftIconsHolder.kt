package fr.fenroren.ocs.screens.models

import fr.fenroren.ocs.screens.R

class HighLeftIconsHolder {

    /**
     * Returns -1 for an unmatched key, so the caller must check before using it as a drawable id.
     */
    fun getHighLeftIconResourceId(key: String): Int {
        return HighLeftIcon.highLeftkeyToResourceId(key)
    }

    private enum class HighLeftIcon(val key: String, val resourceId: Int) {
        SIGN_HD("hd", R.drawable.sign_hd),
        SIGN_UHD("uhd", R.drawable.sign_uhd),
        SIGN_US24("us24", R.drawable.sign_us24),
        SIGN_HBO("hbo", R.drawable.sign_hbo);

        companion object {
            // call this method to retrieve the drawable ressource corresponding
            // to a HighLeftIcon key, or a default value -1 if not found
            fun highLeftkeyToResourceId(key: String): Int {
                // Matching is exact and case-sensitive: "HD" or " hd" give -1.
                return when (key) {
                    SIGN_HD.key -> SIGN_HD.resourceId
                    SIGN_UHD.key -> SIGN_UHD.resourceId
                    SIGN_US24.key -> SIGN_US24.resourceId
                    SIGN_HBO.key -> SIGN_HBO.resourceId
                    else -> -1
                }
            }
        }
    }
}
