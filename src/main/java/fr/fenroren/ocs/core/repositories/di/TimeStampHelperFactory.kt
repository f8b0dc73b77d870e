/*
 * Koin definition producing a TimeStampHelper from its no-argument constructor; no dependencies
 * are looked up, so each invocation just returns a new helper.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.helpers.TimeStampHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TimeStampHelperFactory : (Scope, DefinitionParameters) -> TimeStampHelper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TimeStampHelper =
        TimeStampHelper()
}
