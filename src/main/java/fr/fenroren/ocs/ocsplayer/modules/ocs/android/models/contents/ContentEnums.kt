/*
 * Holds three lookup enums that turn raw values into constants: live keys to display names,
 * parental rating numbers to drawable resources, and language codes. Each companion lookup
 * compares its input for equality against the constants in order. On null or no match it returns a
 * fallback constant, so callers always receive a non-null value.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R

class ContentEnums {

    enum class LiveKeys(
        val originalKey: String,
        val value: String
    ) {

        MAX("max", "OCS Max"),
        CITY("city", "OCS City"),
        CHOC("choc", "OCS Choc"),
        GEANTS("geants", "OCS Géants"),
        UNKNONW("unknown", "unknown");

        companion object {
            /**
             * The match is exact, so "Max" or null yields UNKNONW, whose display value is the
             * plain text "unknown".
             */
            fun getFromKey(key: String?): LiveKeys {
                return when {
                    key == MAX.originalKey -> MAX
                    key == CITY.originalKey -> CITY
                    key == CHOC.originalKey -> CHOC
                    key == GEANTS.originalKey -> GEANTS
                    else -> UNKNONW
                }
            }
        }
    }

    enum class ParentalRatingEnum(
        val parentalRating: Int,
        val drawableResId: Int
    ) {

        /**
         * UNKNOWN holds -1 in both fields rather than a drawable from R, so drawableResId needs a
         * check before it is used as a resource.
         */
        UNKNOWN(-1, -1),
        PARENTAL_RATING_2(2, R.drawable.csa2),
        PARENTAL_RATING_3(3, R.drawable.csa3),
        PARENTAL_RATING_4(4, R.drawable.csa4),
        PARENTAL_RATING_5(5, R.drawable.csa5),
        PARENTAL_RATING_6(6, R.drawable.csa3),
        PARENTAL_RATING_7(7, R.drawable.csa4);

        companion object {
            /**
             * Ratings 0, 1, negative values and anything above 7 return UNKNOWN, and so does the
             * -1 default of OcsPlayerContent.parentalRating.
             */
            fun fromParentRating(parentalRating: Int): ParentalRatingEnum {
                return when {
                    parentalRating == PARENTAL_RATING_2.parentalRating -> PARENTAL_RATING_2
                    parentalRating == PARENTAL_RATING_3.parentalRating -> PARENTAL_RATING_3
                    parentalRating == PARENTAL_RATING_4.parentalRating -> PARENTAL_RATING_4
                    parentalRating == PARENTAL_RATING_5.parentalRating -> PARENTAL_RATING_5
                    parentalRating == PARENTAL_RATING_6.parentalRating -> PARENTAL_RATING_6
                    parentalRating == PARENTAL_RATING_7.parentalRating -> PARENTAL_RATING_7
                    else -> UNKNOWN
                }
            }
        }
    }

    enum class LanguageInfos(val value: String) {

        VF("VF"),
        VM("VM"),
        VOST("VOST"),
        /**
         * The fallback's value is "NA", so getFromValue("NA") also reaches UNKNONW, through the
         * else branch.
         */
        UNKNONW("NA");

        companion object {
            /**
             * The match is exact and case-sensitive, so "vf" or null returns UNKNONW.
             */
            fun getFromValue(value: String?): LanguageInfos {
                return when {
                    value == VF.value -> VF
                    value == VM.value -> VM
                    value == VOST.value -> VOST
                    else -> UNKNONW
                }
            }
        }
    }
}
