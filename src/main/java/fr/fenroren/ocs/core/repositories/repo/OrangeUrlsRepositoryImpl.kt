/*
 * Builds the profile web-view URLs and the request body declared by OrangeUrlsRepository.
 * getLocaleWebViewUrl picks one private builder per request type: import, edit-and-close or
 * select. Each builder appends the partner parameter and URL-encoded fixed redirect targets for
 * success and failure. Edit always adds the encoded profile id and a cancel target, while select
 * adds them only when an id is given. The body takes a Base64 token, decodes it and encodes it as
 * a single form field.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.CryptoHelper
import fr.fenroren.ocs.core.commons.helpers.UrlHelper

class OrangeUrlsRepositoryImpl(
    private val urlHelper: UrlHelper,
    private val cryptoHelper: CryptoHelper,
    private val logger: Logger
) : OrangeUrlsRepository {

    companion object {
        private const val PARTNER = "partner"
        private const val OTP_OCS = "OTP_OCS"
        private const val URL_OK = "urlOK"
        private const val URL_KO = "urlKO"
        private const val URL_CANCEL = "urlCancel"
        private const val CURRENT_PROFILE = "currentProfile"
        private const val ORANGE_API_TOKEN = "OrangeAPIToken"
    }

    override suspend fun getLocaleWebViewUrl(
        requestType: RequestType,
        baseUrl: String,
        externalId: String
    ) = when (requestType) {
        RequestType.IMPORT -> buildImportApiUrl(baseUrl)
        RequestType.EDIT -> buildEditApiUrl(baseUrl, externalId)
        RequestType.SELECT -> buildSelectApiUrl(baseUrl, externalId)
        // NONE yields an empty string instead of a URL.
        RequestType.NONE -> ""
    }

    private fun buildImportApiUrl(apiUrl: String): String =
        "$apiUrl/profiles/import?$PARTNER=$OTP_OCS" +
                "&$URL_OK=${urlHelper.urlEncode("https://android/ok")}" +
                "&$URL_KO=${urlHelper.urlEncode("https://android/ko")}"

    private fun buildEditApiUrl(apiUrl: String, externalId: String): String =
        "$apiUrl/profiles/edit-and-close?$PARTNER=$OTP_OCS" +
                "&$CURRENT_PROFILE=${urlHelper.urlEncode(externalId)}" +
                "&$URL_OK=${urlHelper.urlEncode("https://android/ok")}" +
                "&$URL_KO=${urlHelper.urlEncode("https://android/ko")}" +
                "&$URL_CANCEL=${urlHelper.urlEncode("https://android/cancel")}"

    private fun buildSelectApiUrl(apiUrl: String, externalId: String): String {
        val baseUrl = "$apiUrl/profiles/select?$PARTNER=$OTP_OCS" +
                "&$URL_OK=${urlHelper.urlEncode("https://android/ok")}" +
                "&$URL_KO=${urlHelper.urlEncode("https://android/ko")}"

        // With an empty externalId the select URL carries neither currentProfile nor a cancel
        // target. For example, externalId "p1" appends &currentProfile= with "p1" passed through
        // urlEncode, plus the encoded cancel URL.
        return if (externalId.isNotEmpty())
            baseUrl + "&$CURRENT_PROFILE=${urlHelper.urlEncode(externalId)}" +
                    "&$URL_CANCEL=${urlHelper.urlEncode("https://android/cancel")}"
        else
            baseUrl
    }

    override suspend fun getLocaleWebViewBody(orangeApiToken: String): String {
        // The token is Base64-decoded first, then passed through urlEncode before it becomes the
        // value of the single OrangeAPIToken field.
        return "$ORANGE_API_TOKEN=${
            urlHelper.urlEncode(cryptoHelper.decodeBase64(orangeApiToken))
        }"
    }

}
