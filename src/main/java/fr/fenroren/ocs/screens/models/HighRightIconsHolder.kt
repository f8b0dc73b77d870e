/*
 * Turns a badge key into a drawable resource ID: getHighRightIconResourceId forwards to a lookup
 * over a private enum that pairs keys with drawables, and an unmatched key gives -1, which callers
 * must test for. Several keys share a drawable, so distinct keys can show the same badge.
 */
package fr.fenroren.ocs.screens.models

import fr.fenroren.ocs.screens.R

class HighRightIconsHolder {

    fun getHighRightIconResourceId(key: String): Int {
        return HighRightIcon.highRightkeyToResourceId(key)
    }

    private enum class HighRightIcon(val key: String, val resourceId: Int) {
        SIGN_NEW_EDITION("newedition", R.drawable.sign_new_edition),
        SIGN_NEW_EPISODE("newepisode", R.drawable.sign_new_episode),
        SIGN_NEW_PROGRAM("newprogram", R.drawable.sign_new),
        /**
         * These two French-key entries hold the same drawables as SIGN_SOON and SIGN_EXPIRED, but
         * the lookup never reads their own resourceId.
         */
        SIGN_SOON_FRENCH("bientot", R.drawable.sign_soon),
        SIGN_EXPIRED_FRENCH("termine", R.drawable.sign_expired),
        SIGN_SOON("soon", R.drawable.sign_soon),
        SIGN_EXPIRED("expire", R.drawable.sign_expired),
        SIGN_LAST_DAY("dernierjour", R.drawable.sign_last_day),
        SIGN_EXPIRE_TOMORROW("expiredemain", R.drawable.sign_expire_tomorrow),
        SIGN_EXPIRE_SUNDAY("expiredimanche", R.drawable.sign_expire_sunday),
        SIGN_EXPIRE_MONDAY("expirelundi", R.drawable.sign_expire_monday),
        SIGN_EXPIRE_TUESDAY("expiremardi", R.drawable.sign_expire_tuesday),
        SIGN_EXPIRE_WEDNESDAY("expiremercredi", R.drawable.sign_expire_wednesday),
        SIGN_EXPIRE_THURSDAY("expirejeudi", R.drawable.sign_expire_thursday),
        SIGN_EXPIRE_FRIDAY("expirevendredi", R.drawable.sign_expire_friday),
        SIGN_EXPIRE_SATURDAY("expiresamedi", R.drawable.sign_expire_saturday);

        companion object {
            // call this method to retrieve the drawable ressource corresponding
            // to a HighRightIcon key, or a default value -1 if not found
            fun highRightkeyToResourceId(key: String): Int {
                // Keys are compared exactly and case-sensitively; for instance "termine" returns
                // SIGN_EXPIRED's drawable, while "Termine" or "expired" returns -1. A new enum
                // entry is found only once a branch for it is added here, since the keys are
                // listed by hand rather than read from the enum values.
                return when (key) {
                    SIGN_NEW_EDITION.key -> SIGN_NEW_EDITION.resourceId
                    SIGN_NEW_EPISODE.key -> SIGN_NEW_EPISODE.resourceId
                    SIGN_NEW_PROGRAM.key -> SIGN_NEW_PROGRAM.resourceId
                    // These branches return the other constant's resourceId, so changing the
                    // drawable of SIGN_SOON or SIGN_EXPIRED also changes the result for "bientot"
                    // and "termine", while editing the French entries changes nothing.
                    SIGN_SOON_FRENCH.key -> SIGN_SOON.resourceId
                    SIGN_EXPIRED_FRENCH.key -> SIGN_EXPIRED.resourceId
                    SIGN_SOON.key -> SIGN_SOON.resourceId
                    SIGN_EXPIRED.key -> SIGN_EXPIRED.resourceId
                    SIGN_LAST_DAY.key -> SIGN_LAST_DAY.resourceId
                    SIGN_EXPIRE_TOMORROW.key -> SIGN_EXPIRE_TOMORROW.resourceId
                    SIGN_EXPIRE_SUNDAY.key -> SIGN_EXPIRE_SUNDAY.resourceId
                    SIGN_EXPIRE_MONDAY.key -> SIGN_EXPIRE_MONDAY.resourceId
                    SIGN_EXPIRE_TUESDAY.key -> SIGN_EXPIRE_TUESDAY.resourceId
                    SIGN_EXPIRE_WEDNESDAY.key -> SIGN_EXPIRE_WEDNESDAY.resourceId
                    SIGN_EXPIRE_THURSDAY.key -> SIGN_EXPIRE_THURSDAY.resourceId
                    SIGN_EXPIRE_FRIDAY.key -> SIGN_EXPIRE_FRIDAY.resourceId
                    SIGN_EXPIRE_SATURDAY.key -> SIGN_EXPIRE_SATURDAY.resourceId
                    else -> -1
                }
            }
        }
    }
}
