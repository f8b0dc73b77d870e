/*
 * Models the possible JSON shapes of a content page as a closed set of Gson-mapped variants. Three
 * pair a category id with one nested content object, one carries a filterable, sortable list of
 * overview entries, and one holds no data.
 */
package fr.fenroren.ocs.core.remote.dto.contents

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.contentsList.SortOrFilterItemDto
import fr.fenroren.ocs.core.remote.dto.contents.magazines.MagazineContentDto
import fr.fenroren.ocs.core.remote.dto.contents.series.SeriesContentDto
import fr.fenroren.ocs.core.remote.dto.contents.unitary.UnitaryContentDto

sealed class ContentPageDto {

    /**
     * The annotation binds the JSON key "categoryID", whose case differs from the Kotlin property
     * name.
     */
    data class UnitaryPageDto (@SerializedName("categoryID") val categoryId:Int,
                           @SerializedName("contents") val content:UnitaryContentDto? = null):ContentPageDto()


    data class SeriesPageDto (@SerializedName("categoryID") var categoryId:Int,
                             @SerializedName("contents") var content:SeriesContentDto? = null):ContentPageDto()

    data class MagazinePageDto (@SerializedName("categoryID")  var categoryId:Int,
                               @SerializedName("contents") var content:MagazineContentDto? = null):ContentPageDto()

    /**
     * Here "contents" maps to a list, not a single object as in the other variants.
     */
    data class ContentsListDto(@SerializedName("title") var title:String? = null,
    @SerializedName("total") var total:Int ? = null,
    @SerializedName("filter")  var filterDtos:List<SortOrFilterItemDto> ? = null,
    @SerializedName("sort") var sortDtos:List<SortOrFilterItemDto> ? = null,
    @SerializedName("contents") var contents:List<OverviewContentDto>? = null):ContentPageDto()


    /**
     * Singleton with no fields, so every unknown page shares one instance.
     */
    object UnknownPageDto:ContentPageDto()

}
