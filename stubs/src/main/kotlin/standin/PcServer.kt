// Stand-in for the game's server side of the Cobblemon PC. It serves the player's PC from a JSON
// file: on the chat command "pc" it sends InitializePCPacket, then one SetPCBoxPacket a box,
// through Cobblemon's client handlers on the client's next tick, then opens the PC screen on box 1.
// Any other command, or "pc" with no file, gets an "unknown command" line.
package standin

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.net.storage.pc.InitializePCHandler
import com.cobblemon.mod.common.client.net.storage.pc.SetPCBoxHandler
import com.cobblemon.mod.common.net.messages.client.storage.pc.InitializePCPacket
import com.cobblemon.mod.common.net.messages.client.storage.pc.SetPCBoxPacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.class_2561
import net.minecraft.class_310

class PcServer(private val client: class_310, var pcFile: Path?) {
    fun onChatCommand(command: String) {
        val file = pcFile
        if (command.trim() != "pc" || file == null) {
            client.execute { client.field_1724?.method_43496(class_2561.method_43470("§cUnknown or incomplete command: /$command")) }
            return
        }
        val data = JsonParser.parseString(Files.readString(file)).asJsonObject
        val storeId = client.field_1724!!.method_7334().id
        val boxes = data.getAsJsonArray("boxes").map { it.asJsonObject }
        // Nothing goes over a network: every handler call is queued on the client thread, in send
        // order.
        client.execute { InitializePCHandler.handle(InitializePCPacket(storeId, boxes.size), client) }
        boxes.forEachIndexed { number, box ->
            val name = box["name"]?.asString?.let(class_2561::method_43470)
            val pokemon = box.getAsJsonArray("slots").withIndex()
                .filter { !it.value.isJsonNull }.associate { (slot, json) -> slot to Pokemon(json.asJsonObject, data) }
            client.execute { SetPCBoxHandler.handle(SetPCBoxPacket(storeId, number, name, pokemon), client) }
        }
        client.execute { client.method_1507(PCGUI(CobblemonClient.storage.pcStores.getValue(storeId))) }
    }
}
