/*
 * Single-method callback, usable as a lambda, that receives each new value.
 */
package fr.fenroren.ocs.commons.app.models

fun interface GenericChangeListener<T> {
    fun onValueChanged(newValue: T)
}
