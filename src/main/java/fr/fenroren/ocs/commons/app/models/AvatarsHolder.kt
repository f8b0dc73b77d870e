/*
 * Maps the avatar IDs used by the API, held as strings, to drawable resources and exposes the full
 * ID and drawable lists. A private enum pairs each numeric ID with its drawable, but lookups go
 * through a separate hard-coded when, so both must be kept in step whenever avatars change.
 */
package fr.fenroren.ocs.commons.app.models

import androidx.annotation.DrawableRes
import fr.fenroren.ocs.commons.app.R

class AvatarsHolder {
    /**
     * Declaration order fixes the order of both complete lists, so index i in the ID list matches
     * index i in the resource list.
     */
    private enum class Avatar(val apiId: Int, @DrawableRes val resourceId: Int) {
        DEFAULT_MAN(1, R.drawable.avatar01_default_man),
        DEFAULT_WOMAN(2, R.drawable.avatar02_default_woman),
        PIRATE(3, R.drawable.avatar03_pirate),
        WONDERWOMAN(4, R.drawable.avatar04_wonderwoman),
        ALIEN(5, R.drawable.avatar05_alien),
        DAENERYS(6, R.drawable.avatar06_daenerys),
        VAMPIRE(7, R.drawable.avatar07_vampire),
        CATWOMAN(8, R.drawable.avatar08_catwoman),
        SHERIFF(9, R.drawable.avatar09_sheriff),
        DRAGON(10, R.drawable.avatar10_dragon),
        CANNIBAL(11, R.drawable.avatar11_cannibal),
        MICHONNE(12, R.drawable.avatar12_michonne),
        JOHNSNOW(13, R.drawable.avatar13_johnsnow),
        GHOST(14, R.drawable.avatar14_ghost),
        SHERLOCK(15, R.drawable.avatar15_sherlock),
        COSMONAUT(16, R.drawable.avatar16_cosmonaut),
        KNIGHT(17, R.drawable.avatar17_knight),
        ZOMBIE(18, R.drawable.avatar18_zombie);

        companion object {
            @DrawableRes
            fun apiIdToResourceId(apiId: String): Int {
                // Text that is not a whole number, or a number outside 1 to 18, falls back to the
                // default man drawable; for example "7" gives the vampire drawable, while "abc" or
                // "19" give avatar01.
                return when (apiId.toIntOrNull()) {
                    1 -> R.drawable.avatar01_default_man
                    2 -> R.drawable.avatar02_default_woman
                    3 -> R.drawable.avatar03_pirate
                    4 -> R.drawable.avatar04_wonderwoman
                    5 -> R.drawable.avatar05_alien
                    6 -> R.drawable.avatar06_daenerys
                    7 -> R.drawable.avatar07_vampire
                    8 -> R.drawable.avatar08_catwoman
                    9 -> R.drawable.avatar09_sheriff
                    10 -> R.drawable.avatar10_dragon
                    11 -> R.drawable.avatar11_cannibal
                    12 -> R.drawable.avatar12_michonne
                    13 -> R.drawable.avatar13_johnsnow
                    14 -> R.drawable.avatar14_ghost
                    15 -> R.drawable.avatar15_sherlock
                    16 -> R.drawable.avatar16_cosmonaut
                    17 -> R.drawable.avatar17_knight
                    18 -> R.drawable.avatar18_zombie
                    else -> R.drawable.avatar01_default_man
                }
            }
        }
    }

    /**
     * Derived from the DEFAULT_MAN entry, so it yields "1".
     */
    val defaultAvatarId: String
        get() = Avatar.DEFAULT_MAN.apiId.toString()

    fun getAvatarResourceId(avatarApiId: String): Int {
        return Avatar.apiIdToResourceId(avatarApiId)
    }

    /**
     * Built anew on every access, in enum declaration order, giving "1" through "18".
     */
    val avatarsIdsCompleteList: List<String>
        get() = Avatar.values().map { it.apiId.toString() }

    val avatarsResourcesIdsCompleteList: List<Int>
        get() = Avatar.values().map { it.resourceId }
}
