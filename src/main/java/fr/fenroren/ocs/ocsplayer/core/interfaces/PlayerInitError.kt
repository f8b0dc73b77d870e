package fr.fenroren.ocs.ocsplayer.core.interfaces

/**
 * Reasons why the player could not be started.
 */
enum class PlayerInitError {
    DRM_NOT_SUPPORTED,
    HDCP_NOT_SUPPORTED_ERROR,
    DEVICE_ROOTED_ERROR
}
