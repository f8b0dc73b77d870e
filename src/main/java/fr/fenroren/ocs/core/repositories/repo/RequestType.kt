/*
 * Names four request kinds: IMPORT, EDIT, SELECT and NONE.
 */
package fr.fenroren.ocs.core.repositories.repo

enum class RequestType {
    IMPORT, EDIT, SELECT, NONE
}
