/*
 * Turns a rating key into a drawable resource ID: getCsaIconResourceId forwards to a lookup over a
 * private enum that pairs keys with drawables, and returns -1 when no key matches, so callers must
 * test for -1.
 */
package fr.fenroren.ocs.screens.models

import fr.fenroren.ocs.screens.R

class CsaIconsHolder {

    fun getCsaIconResourceId(key: String): Int {
        return CsaIcon.CsakeyToResourceId(key)
    }

    private enum class CsaIcon(val key: String, val resourceId: Int) {
        CSA_10("csa2", R.drawable.ic_csa10),
        CSA_12("csa3", R.drawable.ic_csa12),
        CSA_16("csa4", R.drawable.ic_csa16),
        CSA_18("csa5", R.drawable.ic_csa18),
        /**
         * csa6 and csa7 reuse the drawables of csa3 and csa2, so each of these pairs shows an
         * identical badge.
         */
        CSA_FORBIDDEN_12("csa6", R.drawable.ic_csa12),
        CSA_FORBIDDEN_10("csa7", R.drawable.ic_csa10);

        companion object {
            // call this method to retrieve the drawable ressource corresponding
            // to a CsaIcon key, or a default value -1 if not found
            fun CsakeyToResourceId(key: String): Int {
                // Matching is exact and case-sensitive, so "CSA2" yields -1.
                return when (key) {
                    CSA_10.key -> CSA_10.resourceId
                    CSA_12.key -> CSA_12.resourceId
                    CSA_16.key -> CSA_16.resourceId
                    CSA_18.key -> CSA_18.resourceId
                    CSA_FORBIDDEN_12.key -> CSA_FORBIDDEN_12.resourceId
                    CSA_FORBIDDEN_10.key -> CSA_FORBIDDEN_10.resourceId
                    else -> -1
                }
            }
        }
    }
}
