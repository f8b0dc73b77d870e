/*
 * Turns a channel key into a white channel-logo drawable ID; an unmatched key falls back to
 * logo_ocs instead of -1, so every call yields a drawable resource.
 */
package fr.fenroren.ocs.screens.models

import fr.fenroren.ocs.screens.R

class LiveChannelsIconsHolder {

    fun getChannelIconResourceId(key: String): Int {
        return ChannelIcon.channelKeyToResourceId(key)
    }

    private enum class ChannelIcon(val key: String, val resourceId: Int) {
        CHOC("choc", R.drawable.ocs_choc_white),
        CITY("city", R.drawable.ocs_city_white),
        GIANTS("geants", R.drawable.ocs_geants_white),
        MAX("max", R.drawable.ocs_max_white);

        companion object {
            fun channelKeyToResourceId(key: String): Int {
                // For example, "geants" gives ocs_geants_white, but "giants" or "Max" gives
                // logo_ocs.
                return when (key) {
                    CHOC.key -> CHOC.resourceId
                    CITY.key -> CITY.resourceId
                    GIANTS.key -> GIANTS.resourceId
                    MAX.key -> MAX.resourceId
                    else -> R.drawable.logo_ocs
                }
            }
        }
    }
}
