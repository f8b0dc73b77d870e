/*
 * Declares the Retrofit endpoints for access tokens, play URLs, bookmarks and streaming checks,
 * each as a suspend call that returns a raw Response. Because the result is wrapped in Response, a
 * non-2xx status does not throw, so callers must check the status and read the error body
 * themselves. Query values marked encoded are put into the URL exactly as passed, so callers must
 * supply them already percent-encoded.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.AccessTokenDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.BookmarkDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.CheckStreamingTokenDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Query

interface ApiService {
    /**
     * The Authorization header is sent as given, so any scheme prefix must already be part of the
     * bearerToken string.
     */
    @GET("core/v1/accesstoken")
    suspend fun getAccessToken(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") bearerToken: String,
        @Header("X-Platform-ID") platformId: String
    ): Response<AccessTokenDto>

    /**
     * The four play/urls methods hit the same path and differ only in which device query
     * parameters they send. This one sends neither a device name nor a device to replace.
     */
    @GET("core/v1/play/urls")
    suspend fun getPlayUrls(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") accessToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query("widevine-level") widevineLevel: Int,
        @Query("isH265Supported") isH265Supported: Boolean,
        @Query("cid") cid: String,
        @Query("delivery") delivery: String,
        @Query(value = "device_id", encoded = true) deviceId: String,
        @Query(value = "device_rom_id", encoded = true) romId: String
    ): Response<PlayUrlsDto>

    /**
     * Adds device_name to the base play/urls query set.
     */
    @GET("core/v1/play/urls")
    suspend fun getPlayUrlsDeviceName(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") accessToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query("widevine-level") widevineLevel: Int,
        @Query("isH265Supported") isH265Supported: Boolean,
        @Query("cid") cid: String,
        @Query("delivery") delivery: String,
        @Query(value = "device_id", encoded = true) deviceId: String,
        @Query(value = "device_rom_id", encoded = true) romId: String,
        @Query(value = "device_name", encoded = true) deviceName: String,
    ): Response<PlayUrlsDto>

    /**
     * Sends both device_name and device_to_replace_id along with the base query set.
     */
    @GET("core/v1/play/urls")
    suspend fun getPlayUrlsDeviceNameAndReplacement(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") accessToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query("widevine-level") widevineLevel: Int,
        @Query("isH265Supported") isH265Supported: Boolean,
        @Query("cid") cid: String,
        @Query("delivery") delivery: String,
        @Query(value = "device_id", encoded = true) deviceId: String,
        @Query(value = "device_rom_id", encoded = true) romId: String,
        @Query(value = "device_name", encoded = true) deviceName: String,
        @Query(value = "device_to_replace_id", encoded = true) deviceIdToReplace: String,
    ): Response<PlayUrlsDto>

    /**
     * Adds device_to_replace_id without a device name.
     */
    @GET("core/v1/play/urls")
    suspend fun getPlayUrlsDeviceReplacement(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") accessToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query("widevine-level") widevineLevel: Int,
        @Query("isH265Supported") isH265Supported: Boolean,
        @Query("cid") cid: String,
        @Query("delivery") delivery: String,
        @Query(value = "device_id", encoded = true) deviceId: String,
        @Query(value = "device_rom_id", encoded = true) romId: String,
        @Query(value = "device_to_replace_id", encoded = true) deviceIdToReplace: String,
    ): Response<PlayUrlsDto>

    /**
     * Sends the bookmark as the JSON request body and identifies the profile through the userid
     * query value.
     */
    @PUT("apps/v2/users/bookmarks")
    suspend fun putBookmark(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") bearerToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query(value = "userid", encoded = true) profileId: String,
        @Body bookmarkDto: BookmarkDto
    ): Response<BookmarkDto>

    /**
     * Both streaming checks omit the Authorization header and differ only in querying by id or by
     * token.
     */
    @GET("core/v1/streaming")
    suspend fun getCheckStreamingToken(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String,
        @Query(value = "id", encoded = true) userId: String
    ): Response<CheckStreamingTokenDto>

    /**
     * Takes a token, as read from an earlier streaming response, instead of a user id.
     */
    @GET("core/v1/streaming")
    suspend fun checkStreaming(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String,
        @Query(value = "token", encoded = true) token: String,
    ): Response<CheckStreamingTokenDto>

}
