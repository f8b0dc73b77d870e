/*
 * Callback contract that ValueObservable invokes with each newly assigned value.
 */
package fr.fenroren.ocs.ocsplayer.core.models.observers

interface ValueChangeListener<T> {
    fun onValueChanged(newValue: T)
}
