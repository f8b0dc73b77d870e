/*
 * Keeps the selected profile's bookmarks in step between the remote API and the local BookmarksDao
 * store, with BookmarkConverter translating between DTOs, entities and Bookmark models. Local
 * reads query the DAO directly. Each network method builds a one-off AbstractNetworkTask and
 * returns the Output from its execute(). Every request is sent on Dispatchers.IO with the user
 * agent, a "bearertoken" header, the platform id and the URL-encoded selected profile id. A fetch
 * replaces the whole local table, a push upserts the server's reply, and a delete removes the
 * local row only after the server succeeds.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.UrlHelper
import fr.fenroren.ocs.core.locale.dao.BookmarksDao
import fr.fenroren.ocs.core.locale.entities.BookmarkEntity
import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.remote.dto.BookmarkDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.BookmarkConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * The bearer token and selected profile id come from userRepository and are read again on every
 * request, so a profile switch takes effect on the next call.
 */
class BookmarksRepositoryImpl(
    private val apiServices: ApiServices,
    private val bookmarkConverter: BookmarkConverter,
    private val bookmarksDao: BookmarksDao,
    private val userRepository: UserRepository,
    private val urlHelper: UrlHelper,
    private val requestHelper: RequestHelper,
    private val logger: Logger
) : BookmarksRepository {

    /**
     * Only rows whose creator is PLAYER are returned, so favourites are left out.
     */
    override suspend fun getAllPlayerBookmarks(): List<Bookmark> =
        bookmarksDao.getAllPlayerBookmarks(Bookmark.CreatorType.PLAYER.value).map(bookmarkConverter::convertEntityToModel)

    /**
     * Pulls the server's bookmark list and stores it as the complete local copy for the profile.
     */
    override suspend fun fetchAndStoreBookmarks(platforms: Platforms, appVersion: String): Output<List<Bookmark>> =
        object : AbstractNetworkTask<List<BookmarkDto>, List<Bookmark>>() {

            override suspend fun createCallAsync(): Response<List<BookmarkDto>> {
                return withContext(Dispatchers.IO) {
                    apiServices.fetchBookmarksList(getUserAgent(), "bearertoken " + userRepository.getLocaleBearerToken(),
                            getPlatformId(
                                requestHelper,
                                platforms,
                                appVersion
                            ),
                            urlHelper.urlEncode(userRepository.getLocaleSelectedProfileId()))
                }
            }

            // The table is cleared before inserting, so bookmarks missing from the server reply
            // also disappear locally. An empty reply leaves the table empty.
            override suspend fun saveApiResults(item: List<BookmarkDto>) {
                withContext(Dispatchers.IO) {
                    bookmarksDao.deleteAll()
                    val entities: List<BookmarkEntity> =
                        item.map(bookmarkConverter::convertDtoToEntity)
                    bookmarksDao.insertOrUpdateBookmarks(entities)
                }
            }

            override fun shouldLoadFromLocale(): Boolean = true

            // Reads every stored bookmark of any creator type, not just PLAYER ones.
            override suspend fun loadFromLocale(): List<Bookmark> =
                bookmarksDao.getBookmarks().map(bookmarkConverter::convertEntityToModel)

            // The response is discarded here and an empty list is returned. The stored rows are
            // read back through loadFromLocale instead.
            override suspend fun transformResponse(response: List<BookmarkDto>): List<Bookmark> =
                listOf()

        }.execute()

    /**
     * A missing PLAYER bookmark for contentId becomes an Error with HTTP_ERROR_CODE_ENTITY_NULL
     * and an empty message, not a null result.
     */
    override suspend fun getLocalePlayerBookmark(contentId: String): Output<Bookmark> {
        return bookmarksDao.getBookmark(
            contentId,
            Bookmark.CreatorType.PLAYER.value
        )?.let {
            Output.Success(
                bookmarkConverter.convertEntityToModel(
                    it
                )
            )
        } ?: Output.Error(
            Constants.HTTP_ERROR_CODE_ENTITY_NULL,
            "",
            NullPointerException("loadFromDb returns null")
        )
    }


    /**
     * True only when a FAVOURITE-creator row exists for contentId. A PLAYER bookmark for the same
     * content does not count.
     */
    override suspend fun isFavourite(contentId: String): Boolean =
        bookmarksDao.getBookmark(contentId, Bookmark.CreatorType.FAVOURITE.value) != null

    /**
     * Which rows count as unsynced is decided entirely by the DAO query. Here they are only
     * converted to models.
     */
    override suspend fun getLocaleUnsyncBookmarks(): List<Bookmark> {
        return bookmarksDao.getUnsyncBookmarks().map(bookmarkConverter::convertEntityToModel)
    }

    /**
     * Sends the given bookmarks, converted to DTOs, and stores what the server sends back.
     */
    override suspend fun putAndSetBookmarks(platforms: Platforms, appVersion: String, bookmarks: List<Bookmark>): Output<List<Bookmark>> =
        object : AbstractNetworkTask<List<BookmarkDto>, List<Bookmark>>() {

            override suspend fun createCallAsync(): Response<List<BookmarkDto>> {
                return withContext(Dispatchers.IO) {
                    apiServices.putBookmarksList(
                        getUserAgent(), "bearertoken " + userRepository.getLocaleBearerToken(),
                        getPlatformId(
                            requestHelper,
                            platforms,
                            appVersion
                        ), urlHelper.urlEncode(userRepository.getLocaleSelectedProfileId()),
                        bookmarks.map(bookmarkConverter::convertModelToDto))
                }
            }

            // Unlike the fetch, the table is not cleared first. The returned DTOs are upserted,
            // and local rows absent from the reply are kept.
            override suspend fun saveApiResults(item: List<BookmarkDto>) {
                withContext(Dispatchers.IO) {
                    bookmarksDao.insertOrUpdateBookmarks(item.map(bookmarkConverter::convertDtoToEntity))
                }
            }

            override fun shouldLoadFromLocale(): Boolean = true

            override suspend fun loadFromLocale(): List<Bookmark> =
                bookmarksDao.getBookmarks().map(bookmarkConverter::convertEntityToModel)

            override suspend fun transformResponse(response: List<BookmarkDto>): List<Bookmark> =
                listOf()

        }.execute()

    /**
     * Writes a single bookmark to the local store only, with no network call. An existing row is
     * overwritten through the DAO's upsert.
     */
    override suspend fun setLocaleBookmark(bookmark: Bookmark) {
        bookmarksDao.insertOrUpdateBookmarks(listOf(bookmarkConverter.convertModelToEntity(bookmark)))
    }

    /**
     * Clears every local bookmark of every creator type, without contacting the server.
     */
    override suspend fun deleteLocaleAll() {
        bookmarksDao.deleteAll()
    }

    /**
     * Deletion is keyed by contentId and creator together, so removing a favourite leaves a PLAYER
     * bookmark for the same content in place, and the reverse.
     */
    override suspend fun deleteBookmark(platforms: Platforms, appVersion: String, bookmark: Bookmark): Output<Unit> =
        object : AbstractNetworkTask<Unit, Unit>() {

            override suspend fun createCallAsync(): Response<Unit> {
                return withContext(Dispatchers.IO) {
                    // The profile id is URL-encoded here, the content id by Retrofit's @Path; the
                    // creator value is passed so that only that creator's bookmark is targeted.
                    apiServices.deleteBookmark(getUserAgent(), "bearertoken " + userRepository.getLocaleBearerToken(),
                            getPlatformId(
                                    requestHelper,
                                    platforms,
                                    appVersion
                            ),
                            bookmark.contentId,
                            urlHelper.urlEncode(userRepository.getLocaleSelectedProfileId()),
                            bookmark.creator.value).apply {
                        // Remove the local copy only once the server accepted the deletion
                        if (isSuccessful) {
                            bookmarksDao.deleteBookmark(bookmark.contentId, bookmark.creator.value)
                        }
                    }

                }
            }

            // Nothing to store, because the local row is already removed inside createCallAsync
            // when the response succeeds.
            override suspend fun saveApiResults(item: Unit) {
            }

            // The task has no local result to return, so loading from local storage is disabled.
            override fun shouldLoadFromLocale(): Boolean = false

            override suspend fun loadFromLocale() {
            }

            override suspend fun transformResponse(response: Unit) {
            }

        }.execute()
}
