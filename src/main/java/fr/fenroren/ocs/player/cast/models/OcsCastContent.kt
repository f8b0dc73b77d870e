package fr.fenroren.ocs.player.cast.models

import com.google.gson.annotations.SerializedName

/**
 * Describe a content which will be casted
 */
data class OcsCastContent(
  @SerializedName("mediaObjectId") val cid: String,
  @SerializedName("watsonId") val whatsOnId: String,
  @SerializedName("title") val title: String,
  @SerializedName("subtitle") val subTitle: String,
  @SerializedName("duration") val durationMillis: Long,
  @SerializedName("images") val images: List<String>,
  @SerializedName("isLive") val isLive: Boolean,
  @SerializedName("detailLink") val detailLink: String,
  @SerializedName("titleYoubora") val titleYoubora: String,
  @SerializedName("isTrailer") val isTrailer: Boolean,
  @SerializedName("queue") var queue: List<OcsCastContent> = emptyList(),
  // Cast values
  @SerializedName("playPosition") var playPosition: Long = 0,
  @Transient var apiPlayUrl: String = "",
  @Transient var apiPlayLicenseUrl: String = "",
  @Transient var apiPlayResponseTimeMillis: Long = 0
) {
  /**
   * Check if other is the same content, ignoring duration, images, detail link, queue, position
   * and api play values.
   *
   * @param otherCastContent [OcsCastContent] present or asked to be present in player
   * @return true if current [OcsCastContent] is the same as [otherCastContent]
   */
  fun representsSameContent(otherCastContent: OcsCastContent?): Boolean {
    // A null argument never matches, so missing content always counts as different.
    if (otherCastContent == null) {
      return false
    }
    // Fields are compared one by one instead of with equals(). For a data class, equals() would
    // also compare duration, images, detail link, and the mutable queue, playPosition and api play
    // values.
    return (cid == otherCastContent.cid
      && whatsOnId == otherCastContent.whatsOnId
      && title == otherCastContent.title
      && subTitle == otherCastContent.subTitle
      && isLive == otherCastContent.isLive
      && titleYoubora == otherCastContent.titleYoubora
      && isTrailer == otherCastContent.isTrailer
      )
  }

}
