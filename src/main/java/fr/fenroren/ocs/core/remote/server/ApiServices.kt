/*
 * Declares the HTTP endpoints that Retrofit turns into suspend calls, each returning the raw
 * Response so callers can check the status code before reading the decoded body. Every method
 * sends User-Agent and X-Platform-ID headers. Profile-scoped calls also send an Authorization
 * bearer token and pick the profile through a userid query, except the My Programs pair, which
 * sends userid as a header. Annotated paths are relative to the Retrofit base URL, while @Url
 * parameters supply the whole address instead. Query values marked encoded = true are inserted
 * without further URL encoding, so callers must pass them already encoded.
 */
package fr.fenroren.ocs.core.remote.server

import fr.fenroren.ocs.core.remote.dto.BookmarkDto
import fr.fenroren.ocs.core.remote.dto.ProviderDto
import fr.fenroren.ocs.core.remote.dto.configuration.ConfigurationDto
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto
import fr.fenroren.ocs.core.remote.dto.contents.hbo.HboCornerPageDto
import fr.fenroren.ocs.core.remote.dto.contents.live.LivePageDto
import fr.fenroren.ocs.core.remote.dto.contents.myocs.MyOcsPageDto
import fr.fenroren.ocs.core.remote.dto.contents.myprograms.MyProgramsDto
import fr.fenroren.ocs.core.remote.dto.contents.myprograms.MyProgramsRequestDto
import fr.fenroren.ocs.core.remote.dto.contents.replay.ReplayPageDto
import fr.fenroren.ocs.core.remote.dto.interstitials.InterstitialDto
import fr.fenroren.ocs.core.remote.dto.profiles.ProfileDto
import fr.fenroren.ocs.core.remote.dto.profiles.ProfileSettingsDto
import fr.fenroren.ocs.core.remote.dto.serializer.MessageListDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Interface that is implemented by Retrofit.
 *
 * Each methods in this interface correspond to an HTTP request
 * that will be performed when called.
 */
interface ApiServices {

    /* ---------------------------------- Provider stuff ---------------------------------- */
    @Headers("Cache-Control: no-cache")
    @GET("apps/v2/distributors")
    suspend fun fetchProviders(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String,
        @Query(value = "ocs_redirect_uri", encoded = true) redirectUri: String
    ): Response<List<ProviderDto>>

    /* ----------------------------------- Profile stuff -----------------------------------*/
    @GET("apps/v2/households")
    suspend fun fetchHouseholds(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") bearerToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query(value = "id", encoded = true) userId: String,
        @Query(value = "distributorid", encoded = true) providerId: String
    ): Response<List<ProfileDto>>

    /**
     * Targets the same households resource and uses the same id and distributorid query pair as
     * fetchHouseholds, but sends one ProfileDto as the request body. The response decodes a single
     * profile rather than a list.
     */
    @PUT("apps/v2/households")
    suspend fun putProfile(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") bearerToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query(value = "id", encoded = true) userId: String,
        @Query(value = "distributorid", encoded = true) providerId: String,
        @Body profile: ProfileDto
    ): Response<ProfileDto>

    @HTTP(method = "DELETE", path = "apps/v2/households", hasBody = true)
    suspend fun deleteProfile(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") bearerToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query(value = "id", encoded = true) userId: String,
        @Query(value = "distributorid", encoded = true) providerId: String,
        @Query(value = "userid", encoded = true) profileId: String,
        @Body profile: ProfileDto
    ): Response<List<ProfileDto>>

    /**
     * Settings are keyed only by the profile id in the userid query, with no household id or
     * distributor id, unlike the households calls.
     */
    @GET("apps/v2/users/settings")
    suspend fun fetchUserSettings(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") bearerToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query(value = "userid", encoded = true) profileId: String
    ): Response<ProfileSettingsDto>

    /**
     * Sends the full ProfileSettingsDto as the body of a PUT to the same path that
     * fetchUserSettings reads. The response is decoded as the same type, so callers can take the
     * returned settings directly.
     */
    @PUT("apps/v2/users/settings")
    suspend fun putUserSettings(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") bearerToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query(value = "userid", encoded = true) profileId: String,
        @Body profileSettings: ProfileSettingsDto
    ): Response<ProfileSettingsDto>

    /* --------------------------------- Bookmarks stuff --------------------------------- */
    @GET("apps/v2/users/bookmarks")
    suspend fun fetchBookmarksList(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") bearerToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query(value = "userid", encoded = true) profileId: String
    ): Response<List<BookmarkDto>>

    /**
     * Sends the whole bookmark list in one PUT body rather than one request per bookmark. The
     * decoded response is again a list.
     */
    @PUT("apps/v2/users/bookmarks")
    suspend fun putBookmarksList(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") bearerToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Query(value = "userid", encoded = true) profileId: String,
        @Body bookmarkDtosList: List<BookmarkDto>
    ): Response<List<BookmarkDto>>

    @DELETE("apps/v2/users/bookmarks/{id}")
    suspend fun deleteBookmark(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") bearerToken: String,
        @Header("X-Platform-ID") platformId: String,
        @Path("id") contentId: String,
        @Query(value = "userid", encoded = true) profileId: String,
        @Query(value = "creator", encoded = true) creator: String,
    ): Response<Unit>

    /* ---------------------------------------- My Programs ---------------------------------------- */
    @GET("apps/v2/rubriques/home/mesprogrammes")
    suspend fun fetchMyPrograms(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String,
        @Header("Authorization") bearerToken: String,
        @Header("userid") profileId: String
    ): Response<MyProgramsDto>

    /**
     * Deletes the given contents from the profile's programs
     */
    @HTTP(method = "DELETE", path = "apps/v2/rubriques/home/mesprogrammes/contents", hasBody = true)
    suspend fun deleteFromMyPrograms(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String,
        @Header("Authorization") bearerToken: String,
        @Header("userid") profileId: String,
        @Body contentsToDelete: List<MyProgramsRequestDto>
    ): Response<MyProgramsDto>

    /* ----------------------------------- Configuration stuff ---------------------------------*/
    @GET("apps/v2/interstitiels")
    suspend fun fetchInterstitials(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String
    ): Response<List<InterstitialDto>>

    /**
     * Unlike fetchInterstitials, which decodes a bare JSON array, this response is decoded into
     * MessageListDto, so the messages arrive inside its listMessage property.
     */
    @GET("apps/v2/messages")
    suspend fun fetchMessages(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String
    ): Response<MessageListDto>

    /**
     * Needs no Authorization header or profile id, so the configuration can be loaded before any
     * profile is selected.
     */
    @GET("apps/v2/settings")
    suspend fun fetchConfiguration(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String
    ): Response<ConfigurationDto>

    /* ---------------------------------------- HBO Corner stuff ---------------------------------------- */
    @GET
    suspend fun fetchHboCorner(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String,
        @Url completeUrl: String
    ): Response<HboCornerPageDto>

    /* ---------------------------------------- Live Corner stuff ---------------------------------------- */
    @GET
    suspend fun fetchLiveContents(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String,
        @Url completeUrl: String
    ): Response<LivePageDto>

    /* ---------------------------------------- My OCS Corner stuff ---------------------------------------- */
    @GET("apps/v2/rubriques/mesprogrammes")
    suspend fun fetchMyOcs(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String,
        @Header("Authorization") bearerToken: String,
        @Query(value = "userid", encoded = true) profileId: String
    ): Response<MyOcsPageDto>

    /* ---------------------------------------- Replay Corner stuff ---------------------------------------- */
    @GET("apps/v2/rubriques/home")
    suspend fun fetchReplayContents(
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String
    ): Response<ReplayPageDto>

    /* ---------------------------------------- Content stuff ---------------------------------------- */
    /**
     * Fetch content page provided by provided url
     */
    @GET
    suspend fun fetchContentPage(
        @Url url: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String,
        @Query("limit") limit: String = "none",
        @Query("detailedfeatures") detailedFeatures: String = ""
    ): Response<ContentPageDto>

    @GET
    suspend fun fetchContentsList(
        @Url url: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String,
        @Query("limit") limit: String = "none"
    ): Response<ContentPageDto.ContentsListDto>

    /* ----------------------------------  Search stuff ---------------------------------- */
    /**
     * Fetch search data list for search term provided by provided url
     */
    @GET
    suspend fun fetchSearchList(
        @Url url: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Platform-ID") platformId: String,
        @Query("limit") limit: String = "none"
    ): Response<ContentPageDto.ContentsListDto>
}
