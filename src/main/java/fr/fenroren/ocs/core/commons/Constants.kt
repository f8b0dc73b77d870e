/*
 * Holds app-wide compile-time values grouped by layer: service addresses, negative error codes
 * shown in pop-ups, domain thresholds, default performance settings, network timeouts and cache
 * size, and the query keys and redirect targets of an external sign-in flow. Every value sits in
 * the companion object, so it is read as Constants.NAME without creating an instance. The nested
 * Environment enum pairs each server environment with a text label.
 */
package fr.fenroren.ocs.core.commons

class Constants {

    // layer Environment
    enum class Environment(val value: String) {
        /**
         * The value is a descriptive label, not a server address.
         */
        ENVIRONMENT_PROD("PRODUCTION servers"),
        ENVIRONMENT_PREPROD("INTEGRATION/PREPROD servers")
    }

    companion object {

        const val OCS_HOME_URL = "https://www.vodservice.example/"
        const val OCS_CONTACT_URL = "https://help.vodservice.example/hc/fr/requests/new"

        const val OCS_SUPPORT_URL =
            "https://help.vodservice.example/hc/fr/articles/subscription-via-distributor"

        // layer Data
        const val MY_OCS_FAVOURITES_SECTION_TITLE = "favoris"
        const val MY_OCS_RESUME_SECTION_TITLE = "reprendre"
        const val FAKE_PROFILE_FROM_API_ID = "generic_ocs"
        const val PROVIDER_OCS_ID = "ocs"
        const val PROVIDER_OCS_OTT_ID = "ocsauto"


        // layer PopUp
        // service error
        const val HTTP_ERROR_CODE_EXCEPTION = -100
        /**
         * These codes are negative, so they cannot collide with real HTTP status codes, which are
         * all positive.
         */
        const val HTTP_ERROR_CODE_DTO_NULL = -101
        const val HTTP_ERROR_CODE_ENTITY_NULL = -102
        const val HTTP_ERROR_CODE_DATABASE = -103

        /**
         * The -50x codes skip -508, and each one names missing stored state rather than a network
         * failure.
         */
        const val NO_DEEPLINK_STORED = -504

        const val NO_PROVIDER_ID_STORED = -505

        const val NO_PROFILE_SELECTED_FOUND = -506

        // user not authenticated
        const val USER_NOT_AUTHENTICATED = -507

        const val NO_PLAYABLE_EPISODE_FOUND = -509

        // layer Domain
        const val TRACKING_EXPIRATION_MONTHS = 13
        const val REVIEW_DAYS_NUMBER = 15
        const val REVIEW_PLAYER_POSITION_TO_REACH = 90


        // DEFAULT CONF PERF
        const val DEFAULT_CONF_MOVIES_MAX_COUNT = 5
        /**
         * Each warning count sits below its matching maximum: 3 of 5 movies and 16 of 20 series.
         */
        const val DEFAULT_CONF_MOVIES_WARNING_COUNT = 3
        const val DEFAULT_CONF_SERIES_MAX_COUNT = 20
        const val DEFAULT_CONF_SERIES_WARNING_COUNT = 16
        const val DEFAULT_CONF_STORAGE_WARNING_PERCENT = 80
        const val DEFAULT_CONF_LIVE_REFRESH_SECONDS = 60
        /**
         * In milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, which is one day.
         */
        const val DEFAULT_CONF_RECO_REFRESH = 1000L * 60 * 60 * 24
        const val DEFAULT_CONF_RECO_THRESHOLD = 95
        const val DEFAULT_CONF_NOTATION = true
        /**
         * In seconds: 3 × 60 × 60 = 10,800, which is three hours.
         */
        const val DEFAULT_CONF_MAX_INACTIVITY_SECONDS = 3 * 60 * 60
        const val DEFAULT_CONF_SIMULTANEOUS_STREAMING_CONTROL_SECONDS = 120
        const val DEFAULT_CONF_YOUBORA = true
        const val PROFILE_MAX_COUNT = 10


        /**
         * The query ends with an encoded '=' (%3d), so the search term is appended straight after
         * it.
         */
        const val SEARCH_URL = "https://api.vodservice.example/apps/v2/contents?search=title%3d"
        const val CHILD_SEARCH_URL = "https://api.vodservice.example/apps/v2/contents?filter=jeunesse&search=title%3d"

        /**
         * In bytes: 5 × 1024 × 1024 = 5,242,880. It is computed as an Int and then widened, and
         * that value fits easily in Int range.
         */
        const val CACHE_SIZE =
            (5 * 1024 * 1024).toLong() // 5MB

        const val CONNECT_TIMEOUT_SECONDS = 30L
        const val READ_TIMEOUT_SECONDS = 30L

        const val ORANGE_URI_QUERY_KEY_CURRENT_PROFILE = "currentProfile"
        const val ORANGE_URI_QUERY_KEY_PARTNER = "partner"
        const val ORANGE_URI_QUERY_VALUE_PARTNER = "OTP_OCS"

        const val ORANGE_URI_QUERY_KEY_URL_OK = "urlOK"
        /**
         * The three redirect values differ only in their last path segment, so the outcome (ok, ko
         * or cancel) can be read from the redirect URL alone.
         */
        const val ORANGE_URI_QUERY_VALUE_REDIRECTION_OK = "https://android/ok"
        const val ORANGE_URI_QUERY_KEY_URL_KO = "urlKO"
        const val ORANGE_URI_QUERY_VALUE_REDIRECTION_KO = "https://android/ko"
        const val ORANGE_URI_QUERY_KEY_URL_CANCEL = "urlCancel"
        const val ORANGE_URI_QUERY_VALUE_REDIRECTION_CANCEL = "https://android/cancel"
        const val ORANGE_URI_QUERY_VALUE_REDIRECTION_OK_QUERY = "externalId"

        const val OCS_AUTH_REDIRECT_URI = "ocsgo://"

        const val LIVE_PAGE_PATH = "/apps/v2/rubriques/live"
        const val HBO_SECTION_ID = "univershbo"
        const val REPLAY_RECOMMENDATION_SECTION_ID = "recommendation"

        const val HEADER_ORANGE_API_TOKEN = "orangeapitoken"
    }
}
