/*
 * Result codes for setResult; their values differ, so onActivityResult can tell the two flows
 * apart.
 */
package fr.fenroren.ocs.navigation

object Results {
    val RESULT_FROM_LOGIN_TO_SIGNIN = 101
    val RESULT_FROM_AVATAR_CHOICE = 102
}
