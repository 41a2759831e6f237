// Stand-in for Minecraft's client (MinecraftClient, class_310) and the parts of it that the mod
// touches: the current screen, the player, the world, the connection and the main thread's task
// queue. The main thread ticks it (standin.Game); it is also the render thread.
package net.minecraft

import com.mojang.authlib.GameProfile
import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import org.slf4j.LoggerFactory

/** Screen. */
open class class_437(val title: class_2561) {
    /** close: back to no screen. */
    open fun method_25419() = class_310.method_1551().method_1507(null)
}

/** GameMenuScreen. */
class class_433 : class_437(class_2561.method_43470("Game Menu"))

/** ClientWorld. */
class class_638

/** CommandRegistryAccess, handed to client command registration. */
class class_7157

/** ClientPlayerEntity: chat sent to the player is printed without its formatting codes. */
class class_746(private val profile: GameProfile) {
    fun method_7334(): GameProfile = profile
    fun method_43496(message: class_2561) = println(message.string.replace(Regex("§."), ""))
}

/** ClientPlayNetworkHandler: hands chat commands to the server. */
class class_634(private val server: (String) -> Unit) {
    fun method_45730(command: String) = server(command)
}

class class_310(@JvmField val field_1697: File, username: String) {
    @JvmField var field_1755: class_437? = null
    @JvmField var field_1724: class_746? =
        class_746(GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:$username".toByteArray()), username))
    @JvmField var field_1687: class_638? = class_638()
    var connection: class_634? = null
    private val tasks = ConcurrentLinkedQueue<Runnable>()
    private val framebuffer: class_276 = class_6367(854, 480, true, field_1703)

    init {
        instance = this
        RenderSystem.renderThread = Thread.currentThread()
    }

    fun execute(task: Runnable) {
        tasks.add(task)
    }

    val hasTasks: Boolean get() = tasks.isNotEmpty()

    /** One tick: the queued tasks, then the end-of-tick listeners. */
    fun tick() {
        while (true) {
            val task = tasks.poll() ?: break
            try {
                task.run()
            } catch (e: Exception) {
                logger.error("Task failed", e)
            }
        }
        ClientTickEvents.END_CLIENT_TICK.listeners.forEach { it.onEndTick(this) }
    }

    /** setScreen */
    fun method_1507(screen: class_437?) {
        // Only the field changes here; Minecraft also removes the old screen and initialises the
        // new one.
        field_1755 = screen
        println("[screen] " + (screen?.title?.string ?: "none"))
    }

    /** getNetworkHandler */
    fun method_1562(): class_634? = connection

    /** openGameMenu */
    fun method_20539(pauseOnly: Boolean) = method_1507(class_433())

    /** getFramebuffer */
    fun method_1522(): class_276 = framebuffer

    companion object {
        private val logger = LoggerFactory.getLogger("minecraft")
        private var instance: class_310? = null

        /** IS_SYSTEM_MAC */
        @JvmField val field_1703: Boolean = System.getProperty("os.name").startsWith("Mac")

        /** getInstance */
        @JvmStatic fun method_1551(): class_310 = instance!!
    }
}
