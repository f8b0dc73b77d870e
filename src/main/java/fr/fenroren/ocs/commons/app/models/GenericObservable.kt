/*
 * Holds a value of type T and notifies registered listeners, in registration order, on every
 * assignment, even of an equal value.
 */
package fr.fenroren.ocs.commons.app.models

import kotlin.properties.Delegates

abstract class GenericObservable<T> {
    private val listeners = mutableListOf<GenericChangeListener<T>>()

    /**
     * getInitialValue runs during base-class construction, before subclass properties are set.
     */
    var value: T by Delegates.observable(getInitialValue()) { _, _, newValue ->
        listeners.forEach { it.onValueChanged(newValue) }
    }

    fun addListener(listener: GenericChangeListener<T>) {
        listeners.add(listener)
    }

    fun removeListener(listener: GenericChangeListener<T>) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    abstract fun getInitialValue(): T
}
