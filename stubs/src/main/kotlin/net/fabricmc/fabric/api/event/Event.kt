// Stand-in for Fabric API's Event: the registered listeners, which the stand-in client calls.
package net.fabricmc.fabric.api.event

import java.util.concurrent.CopyOnWriteArrayList

class Event<T> {
    val listeners: List<T> = CopyOnWriteArrayList()

    fun register(listener: T) {
        (listeners as MutableList<T>).add(listener)
    }
}
