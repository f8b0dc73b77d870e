/*
 * Holds a value and pushes each assignment to registered listeners in the order they were added.
 */
package fr.fenroren.ocs.ocsplayer.core.models.observers

import kotlin.properties.Delegates

abstract class ValueObservable<T>() {

    abstract fun getInitialValue(): T

    private val listeners: MutableList<ValueChangeListener<T>> = mutableListOf()
    /**
     * The callback fires on every assignment, even when the new value equals the old one.
     */
    var value: T by Delegates.observable(getInitialValue()) { _, _, newValue ->
        listeners.forEach { it.onValueChanged(newValue) }
    }

    fun addListener(listener: ValueChangeListener<T>) {
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }
}
