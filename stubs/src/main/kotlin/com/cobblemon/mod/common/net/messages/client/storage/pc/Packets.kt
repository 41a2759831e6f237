// Stand-in for Cobblemon's PC packets: a store's box count, then one box's name and Pokémon.
package com.cobblemon.mod.common.net.messages.client.storage.pc

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID
import net.minecraft.class_2561

class InitializePCPacket(val storeID: UUID, val boxCount: Int)

class SetPCBoxPacket(val storeID: UUID, val boxNumber: Int, val name: class_2561?, val pokemon: Map<Int, Pokemon>)
