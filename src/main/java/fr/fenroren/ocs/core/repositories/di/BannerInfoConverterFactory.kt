/*
 * Koin definition producing a BannerInfoConverter; the converter takes no dependencies, so nothing
 * is resolved from the scope and each call yields a fresh instance.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.BannerInfoConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BannerInfoConverterFactory :
    (Scope, DefinitionParameters) -> BannerInfoConverter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BannerInfoConverter =
        BannerInfoConverter()
}
