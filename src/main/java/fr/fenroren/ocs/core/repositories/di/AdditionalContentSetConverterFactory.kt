/*
 * Supplies an AdditionalContentSetConverter to Koin, resolving a LinksUrlHelper, an
 * AdditionalContentConverter and a Logger from the scope and passing them positionally to the
 * constructor.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.additionalContents.AdditionalContentConverter
import fr.fenroren.ocs.core.repositories.converters.contents.additionalContents.AdditionalContentSetConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AdditionalContentSetConverterFactory :
    (Scope, DefinitionParameters) -> AdditionalContentSetConverter {
    /**
     * Argument order must match the constructor's parameter order, and each get throws if the
     * scope has no definition for that type.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): AdditionalContentSetConverter =
        AdditionalContentSetConverter(
            scope.get<LinksUrlHelper>(),
            scope.get<AdditionalContentConverter>(),
            scope.get<Logger>()
        )
}
