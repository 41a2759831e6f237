// Stand-in for Cobblemon's client-side PC: its boxes of 30 slots, filled by the PC packets.
package com.cobblemon.mod.common.client.storage

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561

class ClientPC(boxCount: Int) {
    val boxes = MutableList(boxCount) { ClientBox() }
}

class ClientBox {
    var name: class_2561? = null
    val slots = MutableList<Pokemon?>(30) { null }
}
