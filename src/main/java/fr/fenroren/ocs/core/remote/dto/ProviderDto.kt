package fr.fenroren.ocs.core.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * [ProviderDto] data class.
 *
 * @property id the provider id.
 * @property authUrl the provider authentication url.
 * @property imageUrl the provider image url.
 * @property bigImageUrl the provider big image url.
 * @property homeUrl the provider home url.
 * @property name the provider name.
 * @property urlAccount the provider account url.
 */

data class ProviderDto(
    @SerializedName("id") var id: String? = null,
    @SerializedName("authurl") var authUrl: String? = null,
    @SerializedName("imageurl") var imageUrl: String? = null,
    @SerializedName("bigimageurl") var bigImageUrl: String? = null,
    @SerializedName("homeurl") var homeUrl: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("url_account") var urlAccount: String? = null
)
