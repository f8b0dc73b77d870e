/*
 * Answers each URL getter with a fixed string. Only the API and profile base URLs vary: they
 * return an integration host when the environment stored in SharedPrefsHelper equals the preprod
 * value, and the production host otherwise. Nothing here does network or disk work, so the suspend
 * modifier is needed only to match the interface.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper

class BaseUrlsRepositoryImpl(
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val logger: Logger
) : BaseUrlsRepository {
    override suspend fun getLocaleApiBaseUrl(): String {
        // Any stored environment other than the preprod value, including one never set, falls back
        // to the production host.
        return if (sharedPrefsHelper.environment == Constants.Environment.ENVIRONMENT_PREPROD.value) {
            "https://api-int.streaming.example"
        } else {
            "https://api.streaming.example"
        }
    }

    override suspend fun getLocaleOrangeBaseUrl(): String {
        return if (sharedPrefsHelper.environment == Constants.Environment.ENVIRONMENT_PREPROD.value) {
            "https://profiles-int.telecom.example"
        } else {
            "https://profiles.telecom.example"
        }
    }

    override suspend fun getChildSearchUrl(): String {
        // The query ends in an encoded equals sign after title, so a search term is appended
        // directly; unlike getSearchUrl, it also adds the jeunesse filter.
        return "https://api.streaming.example/apps/v2/contents?filter=jeunesse&search=title%3d"
    }

    override suspend fun getLivePagePath(): String {
        // This is a bare path with no scheme or host, unlike the other getters.
        return "/apps/v2/rubriques/live"
    }

    override suspend fun getOcsContactUrl(): String {
        return "https://help.streaming.example/hc/fr/requests/new"
    }

    override suspend fun getOcsHomeUrl(): String {
        return "https://www.streaming.example/"
    }

    override suspend fun getOcsSupportUrl(): String {
        return "https://help.streaming.example/hc/fr/articles/204875182-Je-suis-abonn%C3%A9-%C3%A0-la-plateforme-via-un-distributeur-et-je-souhaite-g%C3%A9rer-mon-abonnement"
    }

    override suspend fun getSearchUrl(): String {
        // It is the same endpoint as getChildSearchUrl without the filter, and it also ends ready
        // for the term to be appended.
        return "https://api.streaming.example/apps/v2/contents?search=title%3d"
    }
}
