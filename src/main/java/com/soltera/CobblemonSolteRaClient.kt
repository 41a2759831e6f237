package com.soltera

import com.soltera.command.PcExportClientCommand
import com.soltera.config.PcExportConfig
import com.soltera.export.PcExportCoordinator
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.minecraft.class_304
import net.minecraft.class_3675
import org.lwjgl.glfw.GLFW
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object CobblemonSolteRaClient : ClientModInitializer {

    private val logger = LoggerFactory.getLogger("pcexport")

    /**
     * Kept equal to the logger name used by the common entry point.
     */
    const val MOD_ID = "cobblemon-pc-exporter"

    // Keybinding that triggers an export from the open PC GUI
    private lateinit var exportKeybind: class_304

    /**
     * Config is loaded before the command and tick handler are registered, so the limits setting
     * is in place before anything reads it.
     */
    override fun onInitializeClient() {
        logger.info("[PC Export] Initializing Cobblemon PC Export mod (client)")

        // Load saved config
        PcExportConfig.load()

        // Register the export keybinding in the "category.pcexport" category.
        // The user can rebind this in Minecraft Controls settings.
        exportKeybind = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.pcexport.export",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F9,
                "category.pcexport",
            )
        )

        // Register the /pcexport client command
        PcExportClientCommand.register()

        // Poll the keybind each client tick
        ClientTickEvents.END_CLIENT_TICK.register { _ ->
            while (exportKeybind.method_1436()) {
                logger.debug("[PC Export] Export keybind pressed")
                PcExportCoordinator.exportFromOpenGui()
            }
        }

        logger.info("[PC Export] Client initialization complete")
    }
}
