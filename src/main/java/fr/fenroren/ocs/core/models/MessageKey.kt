/*
 * Maps string message keys to enum constants: each constant carries its key in value, and the
 * companion's fromKey turns a key string back into the matching constant. Lookup is exact,
 * case-sensitive String equality in a when that has a branch for every constant, so a key must
 * have the same spelling and case as declared. For example, "player_E0009" finds PLAYER_E0009 but
 * "PLAYER_E0009" does not. Any input that matches nothing, including null, resolves to
 * MESSAGE_NOT_FOUND, so callers always get a non-null constant. Adding a constant also needs a
 * matching branch in fromKey, or its key will resolve to the fallback.
 */
package fr.fenroren.ocs.core.models

/**
 * value is the key string each constant carries, and fromKey compares against it rather than the
 * constant name. The two differ in case for the lowercase keys: APP_HSS_ERROR holds
 * "app_hss_error".
 */
enum class MessageKey(val value: String) {

    /**
     * Fallback constant that fromKey returns for null or unmatched input. Its own key
     * "unknown_message_key" also maps back to it, so the result cannot tell an explicit unknown
     * key from one that matched nothing.
     */
    MESSAGE_NOT_FOUND("unknown_message_key"),
    APP_HSS_ERROR("app_hss_error"),
    APP_DISCLAMER("app_disclamer"),
    APP_SUBSCRIPTION_KO("app_subscription_ko"),
    APP_OTHER_DISTRIB("app_other_distrib"),
    APP_AUTHENTICATION_KO("app_authentication_ko"),
    APP_DEDICATED_AVAILABLE("app_dedicated_available"),
    PLAYER_UNK_ERROR("player_unk_error"),
    PLAYER_TIMEOUT("player_timeout"),
    PLAYER_LIVE_DELAY_SECURITY("player_live_delay_security"),
    PLAYER_VIDEO_ERROR_TV_OUTPUT("player_video_error_tv_output"),
    PLAYER_DEVICE_MAX_NUMBER_REACHED("player_device_max_number_reached"),
    PLAYER_ERROR_EMPTY_DEVICE_NAME("player_error_empty_device_name"),
    PLAYER_SIMULTANEOUS_STREAMING("player_simultaneous_streaming"),
    PLAYER_PLAY_DOWNLOAD_ERROR("player_play_download_error"),
    /**
     * These keys keep uppercase letters inside an otherwise lowercase key. Because matching is
     * case-sensitive, "player_e0009" would not find PLAYER_E0009 and would fall back to
     * MESSAGE_NOT_FOUND; the same holds for the uppercase G's in "download_wifi_3G4G_allowed".
     */
    PLAYER_E0009("player_E0009"),
    PLAYER_E0100("player_E0100"),
    PLAYER_E0102("player_E0102"),
    PLAYER_E0103("player_E0103"),
    PLAYER_E1001("player_E1001"),
    PLAYER_E1002("player_E1002"),
    PLAYER_E1003("player_E1003"),
    MY_OCS_NO_PROGRAM_ON_GOING("my_ocs_no_program_on_going"),
    MY_OCS_NO_PROGRAM_DOWNLOADED("my_ocs_no_program_downloaded"),
    MY_OCS_NO_PROGRAM_BOOKMARKED("my_ocs_no_program_bookmarked"),
    CAST_CONNECTION("cast_connection"),
    CAST_SESSION_RECONNECTION_ATTEMPT("cast_session_reconnection_attempt"),
    CAST_FAILED_TO_LAUNCH_APP("cast_failed_to_launch_app"),
    CAST_FAILED_APP_LAUNCH_TIMEOUT("cast_failed_app_launch_timeout"),
    CAST_FAILED_TO_FIND_APP("cast_failed_to_find_app"),
    NETWORK_ROOTED_DEVICE("network_rooted_device"),
    NETWORK_ERROR("network_error"),
    NETWORK_API_TIMEOUT("network_api_timeout"),
    NETWORK_OFFLINE_STATUS("network_offline_status"),
    NETWORK_DISCONNECTED("network_disconnected"),
    NETWORK_DISCONNECTED_PAGE_ACCESS("network_disconnected_page_access"),
    NETWORK_DISCONNECTED_CONNECTION_ATTEMPT("network_disconnected_connection_attempt"),
    DOWNLOAD_WIFI_LOCKED("download_wifi_locked"),
    DOWNLOAD_WIFI_3G4G_ALLOWED("download_wifi_3G4G_allowed"),
    DOWNLOAD_ADDED_3G_ALLOWED("download_added_3G_allowed"),
    DOWNLOAD_ADDED_PROGRAM("download_added_program"),
    DOWNLOAD_ADD_SERIE_ERROR("download_add_serie_error"),
    DOWNLOAD_ADD_MOVIE_ERROR("download_add_movie_error"),
    DOWNLOAD_MAX_NUMBER_REACHED("download_max_number_reached"),
    DOWNLOAD_DELETE_CONFIRM("download_delete_confirm"),
    DOWNLOAD_CANNOT_RESUME_PLAYBACK_CONFIRM("download_cannot_resume_playback_confirm"),
    PLAYSTATION_HDMI_REQUIRED("playstation_hdmi_required"),
    CHILDREN_CHANGE_PROFIL("children_change_profil"),
    ZUORA_ERR_DEFAULT("zuora_err_default"),
    ZUORA_ERR_51000060("zuora_err_51000060"),
    HDMI_REQUIRED("hdmi_required"),
    SWITCH_ADULT_TO_CHILD("switch_adult_to_child"),
    SWITCH_ADULT_TO_CHILD_TV("switch_adult_to_child_tv"),
    SWITCH_CHILD_TO_ADULT("switch_child_to_adult"),
    /**
     * This constant is declared here rather than beside the other PLAYER_E codes. Declaration
     * order fixes each constant's ordinal and its place in the entries, so moving a constant or
     * inserting one above shifts the ordinal of every later constant, which matters to any code
     * that stores or compares ordinals.
     */
    PLAYER_E0010("player_E0010"),
    STORAGE_SPACE_WARNING("storage_space_warning"),
    STORAGE_SPACE_ERROR("storage_space_error"),
    DOWNLOAD_ADD_SERIE_WARNING("download_add_serie_warning"),
    DOWNLOAD_ADD_MOVIE_WARNING("download_add_movie_warning"),
    DOWNLOAD_ADD_ID_NOT_FOUND("download_add_id_not_found"),
    PLAYER_PLAY_DOWNLOAD_ERROR_IOS("player_play_download_error_ios"),
    PLAYER_DL_DOWNLOAD_ERROR_IOS("player_dl_download_error_ios"),
    PLAYER_DL_DOWNLOAD_ERROR("player_dl_download_error"),
    PLAYER_DOWNLOAD_EXPIRED("player_download_expired"),
    PLAYER_LICENSE_ERROR("player_license_error"),
    /**
     * From here most keys are uppercase and equal to the constant name, so for those valueOf(name)
     * would find the same constant. valueOf throws on an unknown name, whereas fromKey falls back,
     * and fromKey goes by value, which also covers lowercase exceptions such as
     * "api_error_badvalue".
     */
    ERROR_UNAUTHORIZED("ERROR_UNAUTHORIZED"),
    ERROR_NOT_SUBSCRIBED_OCS("ERROR_NOT_SUBSCRIBED_OCS"),
    ERROR_GEOLOC_BLOCKED("ERROR_GEOLOC_BLOCKED"),
    ERROR_ORANGECAST_DEVICE_NOT_ALLOWED("ERROR_ORANGECAST_DEVICE_NOT_ALLOWED"),
    ERROR_CAST_DEVICE_NOT_ALLOWED("ERROR_CAST_DEVICE_NOT_ALLOWED"),
    ERROR_CANT_ACCESS_RIGHT("ERROR_CANT_ACCESS_RIGHT"),
    ERROR_SHOULD_REPLACE("ERROR_SHOULD_REPLACE"),
    ERROR_UNKNOWN_DEVICE("ERROR_UNKNOWN_DEVICE"),
    ERROR_NO_ENTRY("ERROR_NO_ENTRY"),
    ERROR_NO_FILE("ERROR_NO_FILE"),
    ERROR_CDM("ERROR_CDM"),
    ERROR_BAD_REQUEST("ERROR_BAD_REQUEST"),
    ERROR_ACCESS_TOKEN_EXPIRED("ERROR_ACCESS_TOKEN_EXPIRED"),
    ERROR_BEARER_TOKEN_EXPIRED("ERROR_BEARER_TOKEN_EXPIRED"),
    UPDATE_NEW_AUTH_MANDATORY("UPDATE_NEW_AUTH_MANDATORY"),
    ERROR_DELETE_DOWNLOAD("ERROR_DELETE_DOWNLOAD"),
    API_ERROR_BADVALUE("api_error_badvalue"),
    ERROR_DELETE_MESPROGRAMMES("ERROR_DELETE_MESPROGRAMMES"),
    LOADING_ERROR_MESSAGE("loading_error_message"),
    ERROR_AIRPLAY_CONNECT("ERROR_AIRPLAY_CONNECT"),
    DNS_ERROR("DNS_ERROR"),
    ERROR_NOT_SUPPORTED_STREAM("ERROR_NOT_SUPPORTED_STREAM"),
    ERROR_CLETV_V1_NOT_SUPPORTED("ERROR_CLETV_V1_NOT_SUPPORTED"),
    /**
     * The semicolon ends the constant list; Kotlin requires it before the companion object or any
     * other member can follow.
     */
    ERROR_KEY_EXPIRED("ERROR_KEY_EXPIRED");

    /**
     * Holding the lookup in the companion lets it be called as MessageKey.fromKey(...) without an
     * instance.
     */
    companion object {
        /**
         * Returns the constant whose value equals key, checking branches top to bottom and taking
         * the first match. Every constant has a branch and the values are distinct, so
         * fromKey(k.value) returns k for each constant k. Example: fromKey("network_error") yields
         * NETWORK_ERROR, while fromKey(null) compares null against each string, matches none and
         * reaches else.
         */
        fun fromKey(key: String?): MessageKey = when (key) {
            // Branches follow the declaration order of the constants, with MESSAGE_NOT_FOUND moved
            // to the end. If two constants were ever given the same value, the earlier branch
            // would win and the later constant could never be returned.
            APP_HSS_ERROR.value -> APP_HSS_ERROR
            APP_DISCLAMER.value -> APP_DISCLAMER
            APP_SUBSCRIPTION_KO.value -> APP_SUBSCRIPTION_KO
            APP_OTHER_DISTRIB.value -> APP_OTHER_DISTRIB
            APP_AUTHENTICATION_KO.value -> APP_AUTHENTICATION_KO
            APP_DEDICATED_AVAILABLE.value -> APP_DEDICATED_AVAILABLE
            PLAYER_UNK_ERROR.value -> PLAYER_UNK_ERROR
            PLAYER_TIMEOUT.value -> PLAYER_TIMEOUT
            PLAYER_LIVE_DELAY_SECURITY.value -> PLAYER_LIVE_DELAY_SECURITY
            PLAYER_VIDEO_ERROR_TV_OUTPUT.value -> PLAYER_VIDEO_ERROR_TV_OUTPUT
            PLAYER_DEVICE_MAX_NUMBER_REACHED.value -> PLAYER_DEVICE_MAX_NUMBER_REACHED
            PLAYER_ERROR_EMPTY_DEVICE_NAME.value -> PLAYER_ERROR_EMPTY_DEVICE_NAME
            PLAYER_SIMULTANEOUS_STREAMING.value -> PLAYER_SIMULTANEOUS_STREAMING
            PLAYER_PLAY_DOWNLOAD_ERROR.value -> PLAYER_PLAY_DOWNLOAD_ERROR
            PLAYER_E0009.value -> PLAYER_E0009
            PLAYER_E0100.value -> PLAYER_E0100
            PLAYER_E0102.value -> PLAYER_E0102
            PLAYER_E0103.value -> PLAYER_E0103
            PLAYER_E1001.value -> PLAYER_E1001
            PLAYER_E1002.value -> PLAYER_E1002
            PLAYER_E1003.value -> PLAYER_E1003
            MY_OCS_NO_PROGRAM_ON_GOING.value -> MY_OCS_NO_PROGRAM_ON_GOING
            MY_OCS_NO_PROGRAM_DOWNLOADED.value -> MY_OCS_NO_PROGRAM_DOWNLOADED
            MY_OCS_NO_PROGRAM_BOOKMARKED.value -> MY_OCS_NO_PROGRAM_BOOKMARKED
            CAST_CONNECTION.value -> CAST_CONNECTION
            CAST_SESSION_RECONNECTION_ATTEMPT.value -> CAST_SESSION_RECONNECTION_ATTEMPT
            CAST_FAILED_TO_LAUNCH_APP.value -> CAST_FAILED_TO_LAUNCH_APP
            CAST_FAILED_APP_LAUNCH_TIMEOUT.value -> CAST_FAILED_APP_LAUNCH_TIMEOUT
            CAST_FAILED_TO_FIND_APP.value -> CAST_FAILED_TO_FIND_APP
            NETWORK_ROOTED_DEVICE.value -> NETWORK_ROOTED_DEVICE
            NETWORK_ERROR.value -> NETWORK_ERROR
            NETWORK_API_TIMEOUT.value -> NETWORK_API_TIMEOUT
            NETWORK_OFFLINE_STATUS.value -> NETWORK_OFFLINE_STATUS
            NETWORK_DISCONNECTED.value -> NETWORK_DISCONNECTED
            NETWORK_DISCONNECTED_PAGE_ACCESS.value -> NETWORK_DISCONNECTED_PAGE_ACCESS
            NETWORK_DISCONNECTED_CONNECTION_ATTEMPT.value -> NETWORK_DISCONNECTED_CONNECTION_ATTEMPT
            DOWNLOAD_WIFI_LOCKED.value -> DOWNLOAD_WIFI_LOCKED
            DOWNLOAD_WIFI_3G4G_ALLOWED.value -> DOWNLOAD_WIFI_3G4G_ALLOWED
            DOWNLOAD_ADDED_3G_ALLOWED.value -> DOWNLOAD_ADDED_3G_ALLOWED
            DOWNLOAD_ADDED_PROGRAM.value -> DOWNLOAD_ADDED_PROGRAM
            DOWNLOAD_ADD_SERIE_ERROR.value -> DOWNLOAD_ADD_SERIE_ERROR
            DOWNLOAD_ADD_MOVIE_ERROR.value -> DOWNLOAD_ADD_MOVIE_ERROR
            DOWNLOAD_MAX_NUMBER_REACHED.value -> DOWNLOAD_MAX_NUMBER_REACHED
            DOWNLOAD_DELETE_CONFIRM.value -> DOWNLOAD_DELETE_CONFIRM
            DOWNLOAD_CANNOT_RESUME_PLAYBACK_CONFIRM.value -> DOWNLOAD_CANNOT_RESUME_PLAYBACK_CONFIRM
            PLAYSTATION_HDMI_REQUIRED.value -> PLAYSTATION_HDMI_REQUIRED
            CHILDREN_CHANGE_PROFIL.value -> CHILDREN_CHANGE_PROFIL
            ZUORA_ERR_DEFAULT.value -> ZUORA_ERR_DEFAULT
            ZUORA_ERR_51000060.value -> ZUORA_ERR_51000060
            HDMI_REQUIRED.value -> HDMI_REQUIRED
            SWITCH_ADULT_TO_CHILD.value -> SWITCH_ADULT_TO_CHILD
            SWITCH_ADULT_TO_CHILD_TV.value -> SWITCH_ADULT_TO_CHILD_TV
            SWITCH_CHILD_TO_ADULT.value -> SWITCH_CHILD_TO_ADULT
            PLAYER_E0010.value -> PLAYER_E0010
            STORAGE_SPACE_WARNING.value -> STORAGE_SPACE_WARNING
            STORAGE_SPACE_ERROR.value -> STORAGE_SPACE_ERROR
            DOWNLOAD_ADD_SERIE_WARNING.value -> DOWNLOAD_ADD_SERIE_WARNING
            DOWNLOAD_ADD_MOVIE_WARNING.value -> DOWNLOAD_ADD_MOVIE_WARNING
            DOWNLOAD_ADD_ID_NOT_FOUND.value -> DOWNLOAD_ADD_ID_NOT_FOUND
            PLAYER_PLAY_DOWNLOAD_ERROR_IOS.value -> PLAYER_PLAY_DOWNLOAD_ERROR_IOS
            PLAYER_DL_DOWNLOAD_ERROR_IOS.value -> PLAYER_DL_DOWNLOAD_ERROR_IOS
            PLAYER_DL_DOWNLOAD_ERROR.value -> PLAYER_DL_DOWNLOAD_ERROR
            PLAYER_DOWNLOAD_EXPIRED.value -> PLAYER_DOWNLOAD_EXPIRED
            PLAYER_LICENSE_ERROR.value -> PLAYER_LICENSE_ERROR
            ERROR_UNAUTHORIZED.value -> ERROR_UNAUTHORIZED
            ERROR_NOT_SUBSCRIBED_OCS.value -> ERROR_NOT_SUBSCRIBED_OCS
            ERROR_GEOLOC_BLOCKED.value -> ERROR_GEOLOC_BLOCKED
            ERROR_ORANGECAST_DEVICE_NOT_ALLOWED.value -> ERROR_ORANGECAST_DEVICE_NOT_ALLOWED
            ERROR_CAST_DEVICE_NOT_ALLOWED.value -> ERROR_CAST_DEVICE_NOT_ALLOWED
            ERROR_CANT_ACCESS_RIGHT.value -> ERROR_CANT_ACCESS_RIGHT
            ERROR_SHOULD_REPLACE.value -> ERROR_SHOULD_REPLACE
            ERROR_UNKNOWN_DEVICE.value -> ERROR_UNKNOWN_DEVICE
            ERROR_NO_ENTRY.value -> ERROR_NO_ENTRY
            ERROR_NO_FILE.value -> ERROR_NO_FILE
            ERROR_CDM.value -> ERROR_CDM
            ERROR_BAD_REQUEST.value -> ERROR_BAD_REQUEST
            ERROR_ACCESS_TOKEN_EXPIRED.value -> ERROR_ACCESS_TOKEN_EXPIRED
            ERROR_BEARER_TOKEN_EXPIRED.value -> ERROR_BEARER_TOKEN_EXPIRED
            UPDATE_NEW_AUTH_MANDATORY.value -> UPDATE_NEW_AUTH_MANDATORY
            ERROR_DELETE_DOWNLOAD.value -> ERROR_DELETE_DOWNLOAD
            API_ERROR_BADVALUE.value -> API_ERROR_BADVALUE
            ERROR_DELETE_MESPROGRAMMES.value -> ERROR_DELETE_MESPROGRAMMES
            LOADING_ERROR_MESSAGE.value -> LOADING_ERROR_MESSAGE
            ERROR_AIRPLAY_CONNECT.value -> ERROR_AIRPLAY_CONNECT
            DNS_ERROR.value -> DNS_ERROR
            ERROR_NOT_SUPPORTED_STREAM.value -> ERROR_NOT_SUPPORTED_STREAM
            ERROR_CLETV_V1_NOT_SUPPORTED.value -> ERROR_CLETV_V1_NOT_SUPPORTED
            ERROR_KEY_EXPIRED.value -> ERROR_KEY_EXPIRED
            // Maps the fallback's own key explicitly. The else below returns the same constant for
            // every other string, including the empty string.
            MESSAGE_NOT_FOUND.value -> MESSAGE_NOT_FOUND
            else -> MESSAGE_NOT_FOUND
        }
    }
}
