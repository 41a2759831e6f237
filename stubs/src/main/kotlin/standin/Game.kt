// Stand-in for the Minecraft client with Fabric: starts the client in a game folder, loads the mods,
// joins a world whose server is standin.PcServer, and takes what the player types:
//   /...          a chat command: the client commands first, else the server
//   key NAME      one press of a key (F9, A, ...), seen at the next tick
//   box N         the open PC screen shows box N
//   close         closes the screen
//   config        Mod Menu's config button for the mod: its config screen, listed
//   set N VALUE   sets entry N of the config screen; save or cancel leaves it
//   quit
// Started by main: --gameDir DIR (default run), --username NAME, --pc FILE (the PC served).
package standin

import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.CommandSyntaxException
import com.terraformersmc.modmenu.api.ModMenuApi
import java.nio.file.Path
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.LinkedBlockingQueue
import kotlin.system.exitProcess
import me.shedaniel.clothconfig2.api.ConfigScreen
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_634
import net.minecraft.class_7157

object Game {
    lateinit var client: class_310
        private set
    lateinit var server: PcServer
        private set
    private val dispatcher = CommandDispatcher<FabricClientCommandSource>()

    fun start(gameDir: Path, username: String, pcFile: Path?) {
        FabricLoader.start(gameDir)
        client = class_310(gameDir.toFile(), username)
        ModLoader.load()
        server = PcServer(client, pcFile)
        client.connection = class_634(server::onChatCommand)
        ClientCommandRegistrationCallback.EVENT.listeners.forEach { it.register(dispatcher, class_7157()) }
    }

    /**
     * Nothing queued, no key press pending and no background task of the game running: none in the
     * common pool, and no other thread that keeps the game open (a background task on a machine
     * with few cores gets a thread of its own).
     */
    fun idle() = !client.hasTasks && KeyBindingHelper.keyBindings.none { it.pending } && ForkJoinPool.commonPool().isQuiescent &&
        Thread.getAllStackTraces().keys.none { !it.isDaemon && it != Thread.currentThread() && it.name != "DestroyJavaVM" }

    /** Ticks until the game has been idle for two ticks in a row. */
    fun settle() {
        var quiet = 0
        while (quiet < 2) {
            client.tick()
            quiet = if (idle()) quiet + 1 else 0
            Thread.sleep(50)
        }
    }

    fun type(line: String) {
        val words = line.trim().split(Regex("\\s+"), limit = 3)
        val screen = client.field_1755
        val number = words.getOrNull(1)?.toIntOrNull()
        when (words[0]) {
            "" -> {}
            "key" -> press(words.getOrElse(1) { "" })
            "box" -> if (screen is PCGUI && number != null && number in 1..screen.pc.boxes.size) {
                screen.storageWidget.box = number - 1
                println("[screen] PC, box $number")
            } else {
                println("box N needs the PC open and a box from 1 to its count")
            }
            "close" -> screen?.method_25419()
            "config" -> config()
            "set" -> println(if (screen is ConfigScreen && number != null) screen.set(number, words.getOrElse(2) { "" }) else "set N VALUE needs the config screen open")
            "save" -> if (screen is ConfigScreen) screen.save() else println("No config screen is open")
            "cancel" -> if (screen is ConfigScreen) screen.method_25419() else println("No config screen is open")
            else -> if (line.trim().startsWith("/")) command(line.trim().substring(1)) else println("Unknown input: $line")
        }
    }

    private fun command(text: String) {
        val source = FabricClientCommandSource(client)
        if (!dispatcher.root.containsKey(text.substringBefore(' '))) return client.method_1562()!!.method_45730(text)
        try {
            dispatcher.execute(text, source)
        } catch (e: CommandSyntaxException) {
            source.sendFeedback(class_2561.method_43470("§c" + e.message))
        }
    }

    /** GLFW's key codes: F1 is 290, a letter or digit is its character. */
    private fun press(name: String) {
        val code = when {
            name.matches(Regex("[Ff]([1-9]|1[0-2])")) -> 289 + name.substring(1).toInt()
            name.length == 1 && name[0].isLetterOrDigit() -> name[0].uppercaseChar().code
            else -> return println("Unknown key: $name")
        }
        KeyBindingHelper.keyBindings.filter { it.code == code }.forEach { it.press() }
    }

    private fun config() {
        val modMenu = ModLoader.entrypoints["modmenu"]?.firstOrNull() as? ModMenuApi ?: return println("No mod has a config screen")
        val screen = modMenu.getModConfigScreenFactory().create(client.field_1755)
        client.method_1507(screen)
        if (screen is ConfigScreen) println(screen.describe())
    }
}

fun main(args: Array<String>) {
    val options = args.toList().chunked(2).associate { it[0] to it.getOrElse(1) { "" } }
    Game.start(Path.of(options["--gameDir"] ?: "run"), options["--username"] ?: "Player", options["--pc"]?.takeIf { it.isNotEmpty() }?.let { Path.of(it) })
    val lines = LinkedBlockingQueue<String>()
    Thread {
        System.`in`.bufferedReader().forEachLine(lines::add)
        lines.add("quit")
    }.apply { isDaemon = true }.start()
    // A line is taken only once the game is idle, so typed or piped lines run one after another.
    var quiet = 0
    while (true) {
        Game.client.tick()
        quiet = if (Game.idle()) quiet + 1 else 0
        val line = if (quiet >= 2) lines.poll() else null
        if (line?.trim() == "quit") break
        if (line != null) {
            Game.type(line)
            quiet = 0
        }
        Thread.sleep(50)
    }
    exitProcess(0)
}
