/*
 * Registers a client-side /pcexport command that turns its text argument into 1-based PC box
 * numbers and hands them to PcExportCoordinator. With no argument it prints usage help, and the
 * word "all" skips parsing but needs the disableExportLimits config flag. Any other input is split
 * on commas, checked token by token, deduplicated, sorted and capped at ten boxes unless limits
 * are disabled. Every rejection is reported to the player as chat feedback and the export is then
 * not started.
 */
package com.soltera.command

import com.mojang.brigadier.arguments.StringArgumentType
import com.soltera.config.PcExportConfig
import com.soltera.export.PcExportCoordinator
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.minecraft.class_2561
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object PcExportClientCommand {

    private val logger = LoggerFactory.getLogger("pcexport-command")

    // When "disableExportLimits" is off, allow at most this many boxes per command
    private const val MAX_BOXES_WITHOUT_LIMIT = 10

    fun register() {
        // The command tree is built inside the registration callback, so it is attached to the
        // dispatcher when the event fires rather than during this call.
        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            dispatcher.register(
                ClientCommandManager.literal("pcexport")
                    .then(
                        ClientCommandManager.argument("boxes", StringArgumentType.greedyString())
                            .executes { ctx ->
                                val boxesArg = StringArgumentType.getString(ctx, "boxes")
                                // Always returning 1 reports success to Brigadier even when the
                                // input is rejected; errors reach the player only as feedback
                                // messages.
                                handleBoxesArgument(ctx.source, boxesArg)
                                1
                            }
                    )
                    .executes { ctx ->
                        ctx.source.sendFeedback(class_2561.method_43470("§6[PC Export] Usage: /pcexport <box numbers>"))
                        ctx.source.sendFeedback(class_2561.method_43470("§7Box numbers are 1-based and comma-separated."))
                        ctx.source.sendFeedback(class_2561.method_43470("§7Examples: /pcexport 1  or  /pcexport 1,2,3,4,5"))
                        // The "all" hint is shown only when limits are disabled, matching the
                        // check in handleBoxesArgument that refuses "all" otherwise.
                        if (PcExportConfig.disableExportLimits) {
                            ctx.source.sendFeedback(class_2561.method_43470("§7You can also use /pcexport all to export all boxes."))
                        }
                        ctx.source.sendFeedback(class_2561.method_43470("§7You can also use the export keybind while the PC is open."))
                        1
                    }
            )
        }

        logger.info("[PcExportClientCommand] Registered /pcexport client command")
    }

    private fun handleBoxesArgument(source: FabricClientCommandSource, boxesArg: String) {
        // Handle "all" keyword
        if (boxesArg.equals("all", ignoreCase = true)) {
            // Refuses "all" before calling the coordinator, so exporting every box is never
            // possible while limits are on.
            if (!PcExportConfig.disableExportLimits) {
                source.sendFeedback(class_2561.method_43470("§c[PC Export] The \"Disable Export Limits\" setting must be enabled to use /pcexport all."))
                source.sendFeedback(class_2561.method_43470("§7You can enable this in the mod settings (Mod Menu → Cobblemon PC Export)."))
                return
            }
            logger.info("[PcExportClientCommand] Export all boxes requested")
            PcExportCoordinator.exportAllFromCommand()
            return
        }

        // Parse comma-separated box numbers
        val parts = boxesArg.split(",")
        val boxNumbers = mutableListOf<Int>()

        // The first bad token aborts the whole command with nothing exported, e.g. "1, x,3" fails
        // on "x". An empty token from "1,,2" or a trailing comma also fails, because an empty
        // string does not parse.
        for (part in parts) {
            val num = part.trim().toIntOrNull()
            if (num == null || num < 1) {
                source.sendFeedback(
                    class_2561.method_43470("§c[PC Export] Invalid box number: \"${part.trim()}\". Box numbers must be positive integers.")
                )
                return
            }
            boxNumbers.add(num)
        }

        // Remove duplicates and sort
        val uniqueBoxNumbers = boxNumbers.distinct().sorted()

        if (uniqueBoxNumbers.isEmpty()) {
            source.sendFeedback(class_2561.method_43470("§c[PC Export] No valid box numbers provided."))
            return
        }

        // Check count limit
        if (uniqueBoxNumbers.size > MAX_BOXES_WITHOUT_LIMIT && !PcExportConfig.disableExportLimits) {
            // The cap is checked after deduplication, so "1,1,2" counts as two boxes; eleven
            // distinct numbers are refused, while "1,2,...,10" is accepted.
            source.sendFeedback(
                class_2561.method_43470("§c[PC Export] You can export up to $MAX_BOXES_WITHOUT_LIMIT boxes at once. You specified ${uniqueBoxNumbers.size}.")
            )
            source.sendFeedback(
                class_2561.method_43470("§7Enable \"Disable Export Limits\" in mod settings to export more than $MAX_BOXES_WITHOUT_LIMIT boxes.")
            )
            return
        }

        logger.info("[PcExportClientCommand] Export requested for boxes: {}", uniqueBoxNumbers)
        // Numbers are passed still 1-based and ascending; no upper bound against the PC's actual
        // box count is checked here.
        PcExportCoordinator.exportFromCommand(uniqueBoxNumbers)
    }
}
