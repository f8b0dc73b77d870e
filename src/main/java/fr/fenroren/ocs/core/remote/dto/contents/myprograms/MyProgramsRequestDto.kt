/*
 * Holds one non-null id and, unlike the response classes, carries no Gson annotations.
 */
package fr.fenroren.ocs.core.remote.dto.contents.myprograms

data class MyProgramsRequestDto (
    val id: String
)
