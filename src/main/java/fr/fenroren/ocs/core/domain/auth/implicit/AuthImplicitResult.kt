/*
 * Declares an empty result type, the argument StoreImplicitAuthResultUseCase.execute takes.
 */
package fr.fenroren.ocs.core.domain.auth.implicit

class AuthImplicitResult
