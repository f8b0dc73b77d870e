/*
 * Holds one Boolean and pushes every assignment to the registered listeners in the order they were
 * added, with subclasses supplying the starting value.
 */
package fr.fenroren.ocs.screens.ui.live

import kotlin.properties.Delegates

abstract class LiveContentUpdateObservable {
    abstract fun getInitialValue(): Boolean

    val listeners: MutableList<LiveContentStopUpdateListener> = arrayListOf()
    /**
     * getInitialValue runs during base construction, before subclass fields exist, and the initial
     * value is set without notifying.
     */
    var value: Boolean by Delegates.observable(getInitialValue()) { property, oldValue, newValue ->
        for (currentListener in listeners) {
            currentListener.onStateChanged(newValue)
        }
    }

    fun addListener(listener: LiveContentStopUpdateListener) {
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }
}
