/*
 * Classifies banner info strings into a CSA tag, a language, a duration, a quality and a set of
 * icons. extractValues turns the DTO list into strings first, and the other methods take its
 * result. When nothing matches, they return an empty string, NA or an empty list.
 */
package fr.fenroren.ocs.core.repositories.converters.contents

import fr.fenroren.ocs.core.models.contents.BannerInfoIcons
import fr.fenroren.ocs.core.models.contents.Quality
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

class BannerInfoConverter {
    private val CSA_PREFIX = "csa"
    private val LANGUAGES = listOf("VOST", "VM", "VF")

    fun extractValues(apiBannerInfos: List<TypeValueColorDto>?): List<String> {
        return apiBannerInfos?.map { it.value.orEmpty() } ?: emptyList()
    }

    fun convertBannerInfoListToCsa(bannerInfos: List<String>): String {
        for (bannerInfo in bannerInfos)
            if (bannerInfo.startsWith(CSA_PREFIX)) {
                return bannerInfo
            }
        return ""
    }

    /**
     * The first match in LANGUAGES order wins, so a banner holding both VF and VOST yields VOST.
     */
    fun convertBannerInfoListToLanguage(bannerInfos: List<String>): String {
        return when {
            bannerInfos.contains(LANGUAGES[0]) -> LANGUAGES[0]
            bannerInfos.contains(LANGUAGES[1]) -> LANGUAGES[1]
            bannerInfos.contains(LANGUAGES[2]) -> LANGUAGES[2]
            else -> ""
        }
    }

    fun extractDuration(bannerInfos: List<String>): String {
        // matches needs the whole string to fit, and at least two digits must follow the h. So
        // 1h45 matches while 1h5 does not.
        val durationPattern = Regex("[0-9]+h+[0-9]+[0-9]")
        for (bannerInfo in bannerInfos)
            if (durationPattern.matches(bannerInfo)) {
                return bannerInfo
            }
        return ""
    }

    fun extractQuality(bannerInfos: List<String>): Quality {
        // HD is tested first, so a list holding both HD and UHD yields HD.
        return when {
            bannerInfos.contains(Quality.HD.value) -> Quality.HD
            bannerInfos.contains(Quality.UHD.value) -> Quality.UHD
            else -> Quality.NA
        }
    }

    fun extractIcons(bannerInfos: List<String>): List<BannerInfoIcons> {
        val bannerInfosIcons = mutableListOf<BannerInfoIcons>()
        for (bannerInfoIcon in BannerInfoIcons.values())
            if (bannerInfos.contains(bannerInfoIcon.value)) {
                bannerInfosIcons.add(bannerInfoIcon)
            }
        return bannerInfosIcons
    }
}
