/*
 * Maps a numeric category id onto a ContentCategory, where several ids can share a category: 2 and
 * 7 both give MAGAZINE, and an unlisted id such as 4 gives OTHER.
 */
package fr.fenroren.ocs.core.repositories.converters.contents

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory

class ContentCategoryConverter {
    fun convertIdToModel(categoryId: Int): ContentCategory {
        return when (categoryId) {
            in listOf(3) -> ContentCategory.SERIES
            in listOf(5) -> ContentCategory.DOCUMENTARY
            in listOf(2, 7) -> ContentCategory.MAGAZINE
            in listOf(14) -> ContentCategory.CHILD
            in listOf(1, 6, 8, 10, 20) -> ContentCategory.MOVIE
            else -> ContentCategory.OTHER
        }
    }
}
