/*
 * Holds a remove-mode flag and notifies each registered listener, in the order they were added, on
 * every assignment, even when the value does not change. Listeners stay registered until
 * clearListeners is called.
 */
package fr.fenroren.ocs.screens.ui.replay.userCustomContents.myprograms

import kotlin.properties.Delegates

abstract class MyProgramsRemoveModeObservable {
    abstract val initialValue: Boolean
    private val listeners = ArrayList<MyProgramsRemoveModeListener>()

    var value:Boolean by Delegates.observable(initialValue) {property, oldValue, newValue->
        for(listener in listeners)
            listener.onStateChanged(newValue)
    }

    fun addListener(listener: MyProgramsRemoveModeListener) {
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }
}
