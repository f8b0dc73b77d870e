/*
 * Koin definition that builds a ContentInfoTextBuilder around the Context taken from the calling
 * scope.
 */
package fr.fenroren.ocs.screens.di

import android.content.Context

import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContentInfoTextBuilderDefinition :
    Function2<Scope, DefinitionParameters, ContentInfoTextBuilder> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): ContentInfoTextBuilder {
        // The Context is looked up by type, so Koin throws here if none is registered, and no
        // builder is made.
        val context: Context = scope.get()
        return ContentInfoTextBuilder(context)
    }
}
