/*
 * Koin definition that returns a new CsaIconsRepositoryImpl on each invoke, typed as the
 * CsaIconsRepository interface, and needs nothing from the scope.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.screens.repositories.CsaIconsRepository
import fr.fenroren.ocs.screens.repositories.CsaIconsRepositoryImpl

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CsaIconsRepositoryDefinition : Function2<Scope, DefinitionParameters, CsaIconsRepository> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): CsaIconsRepository =
        CsaIconsRepositoryImpl()
}
