// Stand-in for Cobblemon's client handlers of the PC packets: they fill CobblemonClient's PC
// stores, then run the mixins injected at their TAIL (standin.Mixins).
package com.cobblemon.mod.common.client.net.storage.pc

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.net.messages.client.storage.pc.InitializePCPacket
import com.cobblemon.mod.common.net.messages.client.storage.pc.SetPCBoxPacket
import net.minecraft.class_310
import standin.Mixins

object InitializePCHandler {
    fun handle(packet: InitializePCPacket, client: class_310) {
        CobblemonClient.storage.pcStores[packet.storeID] = ClientPC(packet.boxCount)
        Mixins.tail(this, "handle", packet, client)
    }
}

object SetPCBoxHandler {
    fun handle(packet: SetPCBoxPacket, client: class_310) {
        val box = CobblemonClient.storage.pcStores.getValue(packet.storeID).boxes[packet.boxNumber]
        box.name = packet.name
        box.slots.indices.forEach { box.slots[it] = packet.pokemon[it] }
        Mixins.tail(this, "handle", packet, client)
    }
}
