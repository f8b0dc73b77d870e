/*
 * Exposes the fragment's standAlonePitchTextView as a mutable property reference bound to one
 * SeriesFragment. get and set go straight to that field on the receiver, while name, owner and
 * signature describe the property for Kotlin reflection.
 */
package fr.fenroren.ocs.screens.ui.series

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class SeriesStandAlonePitchReference(fragment: SeriesFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? = (receiver as SeriesFragment).standAlonePitchTextView
    /**
     * The cast throws ClassCastException for null or any value that is not a FontTextView.
     */
    override fun set(value: Any?) {
        (receiver as SeriesFragment).standAlonePitchTextView = value as FontTextView
    }

    override val name: String
        get() = "standAlonePitchTextView"
    override fun getOwner(): KDeclarationContainer = SeriesFragment::class

    override fun getSignature(): String =
        "getStandAlonePitchTextView()Lfr/fenroren/ocs/commons/app/ui/components/FontTextView;"

}
