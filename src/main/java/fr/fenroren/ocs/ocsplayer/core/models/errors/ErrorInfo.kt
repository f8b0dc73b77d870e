/*
 * Immutable value pairing an error name with a class name.
 */
package fr.fenroren.ocs.ocsplayer.core.models.errors

data class ErrorInfo(val errorName: String, val errorClass: String)
