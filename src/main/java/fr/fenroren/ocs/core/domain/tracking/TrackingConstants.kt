/*
 * Holds the fixed strings of the tracking scheme: a fallback value, the tagging version, a player
 * heartbeat interval, and enums whose value fields give the exact parameter names, event names,
 * page names, categories, actions, labels and enumerated parameter values. Enum constants are
 * English identifiers while value holds the string actually written, so the two often differ and
 * only value should be sent or compared.
 */
package fr.fenroren.ocs.core.domain.tracking

class TrackingConstants {

    companion object {
        /**
         * TrackingBundle.putString writes this in place of any null or empty value, so readers see
         * this string rather than a blank.
         */
        const val UNKNOWN_VALUE = "undefined"
        const val TAGGING_VERSION = "2.1"

        // 10 min
        const val HEARTBEAT_PLAYER_PLAYING_INTERVAL = 10 * 60 * 1000L
    }

    /**
     * Parameter keys whose spellings can differ from the constant names, e.g. ENVIRONMENT writes
     * environnement and OCS_PROFILE_ID_SUFFIXE writes ocs_profil_id_suffixe, so keys should always
     * be taken from value.
     */
    enum class TrackingVarName(val value: String) {
        EVENT("event"),
        OCS_SCREEN("ocs_screen"),
        OCS_SCREEN_TYPE("ocs_screen_type"),
        DEVICE_OS("device_os"),
        DEVICE_HARDWARE("device_hardware"),
        ENVIRONMENT("environnement"),
        AUTHENTICATION_STATUS("authentification_status"),
        OCS_PROVIDER("ocs_provider"),
        OCS_PROFILE_ID_SUFFIXE("ocs_profil_id_suffixe"),
        OCS_PROFILE_TYPE("ocs_profil_type"),
        OCS_DL_NETWORK("ocs_dl_network"),
        OCS_USER_ID("ocs_user_id"),
        TYPE_PAGE("type_page"),
        PAGE("page"),
        OCS_QUALITY("ocs_quality"),
        CONTENT_ID("content_id"),
        PARENT_ID("parent_id"),
        ERROR_SEVERITY("error_severity"),
        ERROR_CLASS("error_class"),
        ERROR_NAME("error_name"),
        LIST_NAME("list_name"),
        LIST_POSITION("list_position"),
        EVENT_CATEGORY("event_category"),
        EVENT_ACTION("event_action"),
        EVENT_LABEL("event_label"),
        STREAM_ID("stream_id"),
        STREAM_POSITION("stream_position"),
        STREAM_LANGUE("stream_langue"),
        STREAM_SOUS_TITRES("stream_soustitres"),
        TAGGING_VERSION("tagging_version")
    }

    /**
     * Event names; several share a string with constants in other enums (MY_OCS is monocs here, in
     * PageName and in EventCategory), so the enum type, not the string, tells which field a value
     * belongs to.
     */
    enum class Events(val value: String) {
        SCREEN_VIEW("screenview"),
        CAST("cast"),
        SEARCH("recherche"),
        PROFILE("profil"),
        PLAY("lecture"),
        THUMBNAIL("vignette"),
        RUBRIC("rubrique"),
        MENU("menu"),
        INTERSTITIAL("interstitiel"),
        ERROR("erreur"),
        MY_OCS("monocs"),
        MY_OCS_RESUME("reprendre"),
        MY_OCS_DOWNLOADS("telechargement"),
        MY_OCS_FAVOURITES("favoris"),
        THEMATIC("thematique"),
        HBO("HBO"),
        PROGRAM_DETAILS("fiche_programme"),
        PLAYER("player"),
        RECO("reco"),
        OFFLINE("offline")
    }

    /**
     * Entries ending in _PATTERN hold a %s placeholder, so their value is a format string that
     * must be filled before use, e.g. PLAYER_PATTERN filled with x gives player/x.
     */
    enum class PageName(val value: String) {
        HOME("accueil"),
        INTERSTITIAL("interstitiel"),
        LIVE("en_direct"),
        LIVE_SCHEDULE("grille_TV"),
        CONNEXION("connexion"),
        MY_OCS("monocs"),
        MY_OCS_DOWNLOADS("monocs_telechargement"),
        MY_OCS_FAVOURITES("monocs_favoris"),
        MY_OCS_RESUME("monocs_reprendre"),
        SECTION_NAME_PATTERN("rubrique/%s"),
        HBO("hbo"),
        THEMATIC_NAME_PATTERN("thematique/%s"),
        PROGRAM_DETAILS_PATTERN("fiche_programme/%s"),
        PLAYER_PATTERN("player/%s"),
        PLAYER_CAST_PATTERN("player_cast/%s"),
        SEARCH("recherche"),
        RECO("reco_fin_player"),
        PROFILE_MY_ACCOUNT("profil_moncompte"),
        RECHERCHE("recherche"),
        OFFLINE("offline")
    }

    /**
     * RECO here writes reco_fin_player, the same string as PageName.RECO, whereas Events.RECO
     * writes reco.
     */
    enum class EventCategory(val value: String) {
        META_NAVIGATION("meta_navigation"),
        HOME_PLAY("home_play"),
        HOME_CLIC("home_clic"),
        INTERSTITIAL("interstitiel"),
        PLAY("play"),
        MY_OCS("monocs"),
        MY_OCS_DOWNLOADS("monocs_telechargement"),
        MY_OCS_FAVOURITES("monocs_favoris"),
        MY_OCS_RESUME("monocs_reprendre"),
        THEMATIC("thematique"),
        HBO("HBO"),
        PROGRAM_DETAILS("fiche_programme"),
        PLAYER("player"),
        RECO("reco_fin_player"),
        SEARCH("recherche"),
        OFFLINE("offline")
    }

    /**
     * Download progress is split into three separate values, dl_attente, dl_start and dl_fin, so
     * each stage is reported as its own action.
     */
    enum class EventAction(val value: String) {
        CAST("cast"),
        CLICK("clic"),
        SETTINGS("parametres"),
        PLAY_STREAMING("lecture_stream"),
        PLAY_DOWNLOAD("lecture_telechargement"),
        THUMBNAIL("vignette"),
        RUBRIC("rubrique"),
        MENU("menu"),
        PLAY_LIVE("lecture_endirect"),
        DOWNLOAD_WAITING("dl_attente"),
        DOWNLOAD_START("dl_start"),
        DOWNLOAD_FINISH("dl_fin"),
        FAVOURITES_DETAILS("fiche_favoris"),
        DOWNLOADS_DETAILS("fiche_telechargement"),
        SEASON_DETAILS("fiche_saison"),
        PLAYING("playing"),
        NEXT_EPISODE("epsuivant"),
        EXIT("exit"),
        SKIP("skip"),
        PLAYING_CAST("playing_cast"),
        RESULTS("resultats")


    }

    /**
     * SKIP here writes passer while EventAction.SKIP writes skip, so constants with the same name
     * in different enums are not interchangeable.
     */
    enum class EventLabel(val value: String) {
        CAST("cast"),
        CAST_ORANGE("cast_cleTV"),
        CAST_AIRPLAY("cast_airplay"),
        PLAYER_PLAYING_CAST("playing_cast"),
        SEARCH("recherche"),
        PARAMETRES("parametres"),
        LIVE("en_direct"),
        REPLAY("replay"),
        LIVE_SCHEDULE("grille_TV"),
        MY_OCS("monocs"),
        ACTION("action"),
        SKIP("passer"),
        DOWNLOAD_WAITING("dl_attente"),
        ADD("ajout"),
        REMOVE("retrait"),
        PLAYER_PLAYING("playing"),
        NEXT_EPISODE("epsuivant"),
        EVENT_SKIP_START_CREDITS("event_debut"),
        EVENT_SKIP_END_CREDITS("event_fin"),
        CLICK_SKIP_INTRO("skip_action"),
        CLICK_SKIP_STOP("stop"),
        CLICK_SKIP_NEXT_EPISODE("skip_epsuivant"),
        CLICK_SKIP_NEXT_SEASON("skip_saison_suivante"),
        DOWNLOAD("telechargement")
    }

    enum class Channels(val value: String) {
        MAX("ocsmax"),
        CITY("ocscity"),
        CHOC("ocschoc"),
        GEANTS("ocsgeants"),
        REPLAY("replay")
    }

    enum class MyOcsListNames(val value: String) {
        RESUME("reprendre"),
        DOWNLOAD("telechargements"),
        FAVOURITES("favoris")
    }

    enum class ListNames(val value: String) {
        HBO("hbo"),
        THEMATIC("thematique"),
        RECO("vous_pourrier_aimer")
    }

    enum class ContentZoneName(val value: String) {
        NEVOLTIES("nouveautes"),
        HERO_ZONE("herozone"),
        RECOMMENDATION("selectionne_pour_vous")
    }

    /**
     * This enum and the three after it each have exactly two values, covering network policy,
     * authentication status, profile type and build environment.
     */
    enum class DownloadNetwork(val value: String) {
        CELLULAR_ALLOWED("cellulaire"),
        WIFI_ONLY("wifi")
    }

    enum class UserAuthentStatus(val value: String) {
        CONNECTED("connecte"),
        NOT_CONNECTED("deconnecte")
    }

    enum class UserProfileType(val value: String) {
        PROFILE_KID("enfant"),
        PROFILE_ADULT("adulte")
    }

    enum class BuildEnvironment(val value: String) {
        INT("int"),
        PROD("prod")
    }
}
