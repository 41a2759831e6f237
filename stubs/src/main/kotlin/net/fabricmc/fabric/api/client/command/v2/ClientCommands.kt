// Stand-in for Fabric API's client commands: the registration callback, which the stand-in client
// fires with its dispatcher when it joins the world, the builders and the command source, whose
// feedback goes to the player's chat.
package net.fabricmc.fabric.api.client.command.v2

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.LiteralArgumentBuilder
import com.mojang.brigadier.RequiredArgumentBuilder
import com.mojang.brigadier.arguments.ArgumentType
import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_7157

fun interface ClientCommandRegistrationCallback {
    fun register(dispatcher: CommandDispatcher<FabricClientCommandSource>, registryAccess: class_7157)

    companion object {
        @JvmField val EVENT = Event<ClientCommandRegistrationCallback>()
    }
}

object ClientCommandManager {
    fun literal(name: String) = LiteralArgumentBuilder<FabricClientCommandSource>(name)

    fun <T> argument(name: String, type: ArgumentType<T>) =
        RequiredArgumentBuilder<FabricClientCommandSource, T>(name, type)
}

class FabricClientCommandSource(private val client: class_310) {
    fun sendFeedback(message: class_2561) {
        client.field_1724?.method_43496(message)
    }
}
