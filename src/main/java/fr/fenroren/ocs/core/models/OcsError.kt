/*
 * Error details for the client: a display title and message plus level, class and name strings.
 * The nested enums hold known raw values for those strings, such as "erreur" for the level.
 */
package fr.fenroren.ocs.core.models

data class OcsError(val clientTitle: String, val clientMessage: String, val errorLevel: String, val errorClass:String, val errorName:String) {
    enum class ErrorLevel(val value: String) {
        ERROR("erreur"),
        WARNING("warning")
    }

    enum class SpecificErrorNames(val value: String) {
        ERROR_GEOLOC_BLOCKED("ERROR_GEOLOC_BLOCKED"),
        ERROR_CANT_ACCESS_RIGHT("ERROR_CANT_ACCESS_RIGHT"),
        ERROR_SHOULD_REPLACE("ERROR_SHOULD_REPLACE"),
        ERROR_UNKNOWN_DEVICE("ERROR_UNKNOWN_DEVICE")
    }

    enum class DeviceCodes(val value: String) {
        MOBILE("ANM"),
        TV("ANT")
    }
}
