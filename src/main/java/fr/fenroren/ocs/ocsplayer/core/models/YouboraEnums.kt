/*
 * Groups enums whose value fields hold the exact strings for connection types, content versions
 * and media metadata keys.
 */
package fr.fenroren.ocs.ocsplayer.core.models

class YouboraEnums {

    enum class ConnectionTypes(val value: String) {
        WIFI("WIFI"),
        /**
         * The value casing differs from the constant name, so use value rather than name.
         */
        WIRED("Wired")
    }

    enum class ContentVersion(val value: String) {
        VF("VF"),
        VM("VM"),
        VOST("VOST"),
        /**
         * The constant name does not match its value NA, so lookups must use the value.
         */
        UNKNONW("NA"),
    }

    enum class MediaMetaDataKeys(val value: String) {
        FILENAME("filename"),
        CONTENT_ID("content_id"),
        GENRE("genre"),
        LANGUAGE("language"),
        YEAR("year"),
        /**
         * CASTING maps to the shorter key cast.
         */
        CASTING("cast"),
        DIRECTOR("director"),
        AUDIO_TYPE("audioType"),
        AUDIO_CHANNELS("audioChannels"),
        OWNER("owner"),
        PRICE("price"),
        RATING("rating")
    }
}
