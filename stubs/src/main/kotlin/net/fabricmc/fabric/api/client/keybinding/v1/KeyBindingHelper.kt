// Stand-in for Fabric API's KeyBindingHelper: the registered bindings, which the stand-in client
// presses when their key is typed.
package net.fabricmc.fabric.api.client.keybinding.v1

import net.minecraft.class_304

object KeyBindingHelper {
    val keyBindings = mutableListOf<class_304>()

    fun registerKeyBinding(keyBinding: class_304): class_304 {
        // A repeated binding is simply added here; Fabric API throws on one.
        keyBindings.add(keyBinding)
        return keyBinding
    }
}
