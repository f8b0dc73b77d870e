/*
 * Sends a playback bookmark for a profile through the API service. The position is first rounded
 * and rebuilt into a new BookmarkDto. The call then goes through safeApiCall with the same user
 * agent, bearer token and platform id as the access token request.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.BookmarkDto
import java.text.DecimalFormat

@Suppress("KDocMissingDocumentation")
class BookmarkRequest(
    private val servicesFactory: ServicesFactory,
    private val requestHelper: RequestHelper
) : BaseRequest() {
    suspend fun putBookmark(
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        bookmarkDto: BookmarkDto,
        profileId: String
    ): Output<BookmarkDto> {
        // Rounds the position to two decimals, always with a dot separator.
        val formattedBookmark = try {
            // The # digits drop trailing zeros, so a position of 2.0 formats as "2".
            val format = DecimalFormat("#.##")
            val newFormat = format.format(bookmarkDto.position)
            // The default locale may format with a comma, so the comma is swapped for a dot before
            // parsing; for example 3.456 formats as "3,46" in a French locale and becomes 3.46.
            val newNumber = newFormat.replace(",", ".").toFloat()
            BookmarkDto(bookmarkDto.ocsId, newNumber)
        } catch (exception: Exception) {
            Logger.e(ConstantsOcs.LOG_TAG, exception.message ?: "", exception)
            // On any formatting or parsing failure, the original unrounded bookmark is sent
            // instead.
            bookmarkDto
        }

        return super.safeApiCall {
            val service = servicesFactory.getApiService(ocsAppProvider)
            val userAgent = getUserAgent()
            val bearerToken = "bearertoken " + ocsAppProvider.provideBearerToken()
            val platformId = requestHelper.getPlatformIdValue(appDataProvider.provideIsTv(), "1.1.14")
            service.putBookmark(
                userAgent = userAgent,
                bearerToken = bearerToken,
                platformId = platformId,
                profileId = urlEncode(profileId),
                bookmarkDto = formattedBookmark
            )
        }
    }
}
