package fr.fenroren.ocs.navigation

object Requests {
    /**
     * Codes for startActivityForResult / onActivityResult.
     * The request codes having the same number are here for
     * legibility reasons but can conflict.
     * The requests codes don't have to be unique.
     */
    val REQUEST_AVATAR_CHOICE = 100
    /**
     * Equal to REQUEST_AVATAR_CHOICE, so onActivityResult cannot separate them by code.
     */
    val REQUEST_FROM_SIGNIN_TO_LOGIN = 100
}
