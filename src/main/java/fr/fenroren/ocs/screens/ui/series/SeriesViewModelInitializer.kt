/*
 * Supplies a SeriesViewModel on demand. Each invoke resolves it through Koin against the given
 * ViewModelStoreOwner, forwarding the optional qualifier and parameter function, so nothing is
 * resolved until the first call.
 */
package fr.fenroren.ocs.screens.ui.series

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class SeriesViewModelInitializer(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : Lambda<SeriesViewModel>(0), Function0<SeriesViewModel> {
    override fun invoke(): SeriesViewModel =
        owner.getViewModel(SeriesViewModel::class, qualifier, function)
}
