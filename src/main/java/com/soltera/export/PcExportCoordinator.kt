package com.soltera.export

import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.storage.ClientBox
import com.cobblemon.mod.common.client.storage.ClientPC
import com.soltera.config.PcExportConfig
import com.soltera.render.PokemonThumbnailRenderer
import com.soltera.sync.PcStoreResolver
import com.soltera.sync.PcSyncTracker
import com.soltera.util.FileOpenUtil
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import org.slf4j.LoggerFactory

/**
 * Orchestrates the full PC export workflow.
 *
 * Export workflow:
 *   1. Resolve PC store using PcStoreResolver
 *   2. Determine target boxes
 *   3. If the store is not fully refreshed (or a refresh is forced), trigger /pc refresh
 *   4. Wait asynchronously until the selected boxes are synced
 *   5. Extract Pokémon per box, render thumbnails if enabled
 *   6. Write Excel workbook
 *   7. Report success/failure via chat
 */
@Environment(EnvType.CLIENT)
object PcExportCoordinator {

    private val logger = LoggerFactory.getLogger("pcexport-coordinator")

    // Prevents concurrent export operations
    private val exporting = AtomicBoolean(false)

    // ── Public entry points ─────────────────────────────────────────────────────

    /**
     * Export only the currently open box (the keybind/button behavior).
     * Uses the current GUI state only, unless forceRefreshBeforeExport is set.
     */
    fun exportFromOpenGui() {
        val client = class_310.method_1551()

        val screen = client.field_1755
        if (screen !is PCGUI) {
            sendMessage(client, "§c[PC Export] The Cobblemon PC must be open to use the export keybind.")
            return
        }

        val resolved = PcStoreResolver.resolve()
        if (resolved == null) {
            sendMessage(client, "§c[PC Export] Could not resolve PC store from open GUI.")
            return
        }

        // A null current box falls back to box 0, shown to the user as box 1.
        val boxIndex = resolved.currentBox ?: 0
        logger.info("[PcExportCoordinator] Keybind export: box={}, source={}", boxIndex, resolved.source)

        // Optionally perform full sync if configured
        if (PcExportConfig.forceRefreshBeforeExport) {
            // Forcing a refresh sends /pc, which reopens the PC and is closed again after the
            // export.
            triggerSilentRefreshAndExport(client, listOf(boxIndex))
        } else {
            doExport(
                pc = resolved.pc,
                boxIndices = listOf(boxIndex),
                exportSource = "keybind_open_gui"
            )
        }
    }

    /**
     * Export the specified box numbers (command behavior).
     * Exports from the cached store when it is fully refreshed and no refresh is forced;
     * otherwise triggers a /pc refresh first.
     *
     * @param userBoxNumbers 1-based box numbers from the command
     */
    fun exportFromCommand(userBoxNumbers: List<Int>) {
        val client = class_310.method_1551()

        // Convert user 1-based → logical 0-based
        val boxIndices = userBoxNumbers.map { it - 1 }.distinct().sorted()

        // Validate lower bound
        for (idx in boxIndices) {
            // The indices are sorted, so only the first one can be negative, but checking each
            // keeps this correct if the sort is removed.
            if (idx < 0) {
                sendMessage(client, "§c[PC Export] Invalid box number. Must be 1 or greater.")
                return
            }
        }

        logger.info("[PcExportCoordinator] Command export: boxes={}", userBoxNumbers)

        // Use the current PC store directly if it is already fully refreshed
        val resolved = PcStoreResolver.resolve()
        // When the store can't be resolved, the upper bound can't be checked here. The refresh
        // path checks it later, after the sync.
        if (resolved != null) {
            val pc = resolved.pc
            val boxCount = pc.boxes.size
            for (idx in boxIndices) {
                if (idx >= boxCount) {
                    sendMessage(client, "§c[PC Export] Box ${idx + 1} is out of range. This PC has $boxCount boxes.")
                    return
                }
            }

            val storeId = PcSyncTracker.lastOpenedStoreId
            // All three conditions must hold to skip the refresh. If the cache is stale, or a
            // refresh is forced, the silent refresh path is used instead.
            if (storeId != null && PcSyncTracker.isFullyRefreshed(storeId) && !PcExportConfig.forceRefreshBeforeExport) {
                // Already synced — export immediately
                doExport(pc, boxIndices, "command_cached")
                return
            }
        }

        // Need to sync — trigger /pc refresh silently and then export
        triggerSilentRefreshAndExport(client, boxIndices)
    }

    /**
     * Export all boxes (/pcexport all).
     */
    fun exportAllFromCommand() {
        val client = class_310.method_1551()

        logger.info("[PcExportCoordinator] Command export: all boxes")

        val resolved = PcStoreResolver.resolve()
        if (resolved != null) {
            val pc = resolved.pc
            val allIndices = (0 until pc.boxes.size).toList()

            // Check if all are synced
            val storeId = PcSyncTracker.lastOpenedStoreId
            if (storeId != null && PcSyncTracker.isFullyRefreshed(storeId) && !PcExportConfig.forceRefreshBeforeExport) {
                doExport(pc, allIndices, "command_all")
                return
            }
        }

        triggerSilentRefreshAndExport(client, null)
    }

    // ── Silent /pc refresh ──────────────────────────────────────────────────────

    /**
     * Triggers a silent /pc refresh by sending the command to the server,
     * then waits asynchronously for sync completion before exporting.
     *
     * @param client The Minecraft client
     * @param boxIndices Specific boxes to export, or null for all
     */
    private fun triggerSilentRefreshAndExport(client: class_310, boxIndices: List<Int>?) {
        // This read only rejects a request early. It does not reserve anything, so two refreshes
        // can still both reach doExport, where the compare-and-set lets just one of them through.
        if (exporting.get()) {
            sendMessage(client, "§e[PC Export] An export is already in progress.")
            return
        }

        sendMessage(client, "§7[PC Export] Triggering PC sync...")
        logger.debug("[PcExportCoordinator] Triggering silent /pc refresh for boxes {}", boxIndices ?: "all")

        val player = client.field_1724
        if (player == null) {
            sendMessage(client, "§c[PC Export] No player available. Are you in a world?")
            return
        }

        // Send /pc to the server through the client connection
        val networkHandler = client.method_1562()
        if (networkHandler != null) {
            networkHandler.method_45730("pc")

            // Wait for sync completion asynchronously
            val timeoutMs = PcExportConfig.syncTimeoutSeconds * 1000L
            val startTime = System.currentTimeMillis()
            // The generation is captured before the wait starts, so a store that was already fully
            // refreshed before this request does not end the wait. Only a refresh counted after
            // this point can satisfy the loop.
            val startGeneration = PcSyncTracker.refreshGeneration

            // The polling runs off the client thread so the game keeps ticking while it waits.
            // Everything that touches the screen, chat or store is handed back through
            // client.execute below.
            CompletableFuture.runAsync {
                var synced = false
                // The loop checks every 100 ms. For example, with syncTimeoutSeconds = 10 it gives
                // up after about 10000 ms, which is roughly 100 checks.
                while (System.currentTimeMillis() - startTime < timeoutMs) {
                    val storeId = PcSyncTracker.lastOpenedStoreId
                    if (storeId != null && PcSyncTracker.refreshGeneration > startGeneration) {
                        // Check if the boxes we need are synced
                        if (boxIndices != null) {
                            // A full refresh counts as success even when per-box state would not,
                            // so a fully refreshed store never waits for individual boxes.
                            if (PcSyncTracker.isFullyRefreshed(storeId)) {
                                synced = true
                                break
                            }
                            if (boxIndices.all { PcSyncTracker.isBoxSynced(storeId, it) }) {
                                synced = true
                                break
                            }
                        } else {
                            if (PcSyncTracker.isFullyRefreshed(storeId)) {
                                synced = true
                                break
                            }
                        }
                    }
                    Thread.sleep(100)
                }

                // Back to main thread for UI operations
                client.execute {
                    if (synced) {
                        // Re-resolve after sync
                        val resolved = PcStoreResolver.resolve()
                        if (resolved != null) {
                            // With a null list, every box is exported. The box count is taken
                            // after the refresh, so boxes added by the sync are included.
                            val exportIndices = boxIndices ?: (0 until resolved.pc.boxes.size).toList()
                            // Validate range
                            val invalidBoxes = findInvalidBoxIndices(exportIndices, resolved.pc.boxes.size)
                            if (invalidBoxes.isNotEmpty()) {
                                sendMessage(client, "§c[PC Export] Box(es) ${invalidBoxes.joinToString(", ")} out of range. This PC has ${resolved.pc.boxes.size} boxes.")
                            } else {
                                doExport(resolved.pc, exportIndices, "command_silent_refresh")
                            }
                            // Close the PC GUI if one is open.
                            // Using closeNormally so the server knows this isn't a tab-out.
                            val currentScreen = client.field_1755
                            if (currentScreen is PCGUI) {
                                try {
                                    currentScreen.closeNormally(true)
                                } catch (e: Exception) {
                                    // Fallback to raw close if closeNormally fails
                                    logger.debug("[PcExportCoordinator] Could not close PCGUI normally: {}", e.message)
                                    currentScreen.method_25419()
                                }
                            }
                        } else {
                            sendMessage(client, "§c[PC Export] PC sync completed but could not resolve store.")
                        }
                    } else {
                        sendMessage(client, "§c[PC Export] Timed out waiting for Cobblemon PC sync (${PcExportConfig.syncTimeoutSeconds}s).")
                    }
                }
            }
        } else {
            sendMessage(client, "§c[PC Export] Not connected to a server.")
        }
    }

    // ── Core export ──────────────────────────────────────────────────────────────

    /**
     * Perform the actual export: extract all Pokémon from the specified boxes,
     * render thumbnails (if enabled), and write the Excel workbook.
     *
     * The workbook is written on a background thread when exportAsync is enabled.
     */
    private fun doExport(pc: ClientPC, boxIndices: List<Int>, exportSource: String) {
        val client = class_310.method_1551()

        // This compare-and-set is the only place the flag is raised. Every path that leaves after
        // it must clear the flag again: the early returns, the outer catch, and the finally block
        // on the sync path. On the async path, the background task's finally clears it instead. A
        // missed reset would block all later exports until restart.
        if (!exporting.compareAndSet(false, true)) {
            sendMessage(client, "§e[PC Export] An export is already in progress.")
            return
        }

        try {
            val boxNumberStr = boxIndices.map { it + 1 }.joinToString(", ")
            sendMessage(client, "§7[PC Export] Exporting box(es) $boxNumberStr...")
            logger.info("[PcExportCoordinator] Starting export: boxes=[{}], source={}", boxNumberStr, exportSource)

            // Resolve stable store ID for the export
            val storeId = PcSyncTracker.lastOpenedStoreId
            val sourceStoreUuid = storeId?.toString() ?: "unknown"

            // Validate box indices
            val invalidBoxes = findInvalidBoxIndices(boxIndices, pc.boxes.size)
            if (invalidBoxes.isNotEmpty()) {
                sendMessage(client, "§c[PC Export] Box(es) ${invalidBoxes.joinToString(", ")} out of range. This PC has ${pc.boxes.size} boxes.")
                logger.warn("[PcExportCoordinator] Out-of-range box numbers: {}, PC has {} boxes", invalidBoxes, pc.boxes.size)
                // The flag is cleared by hand because this return leaves before the inner write
                // blocks and their finally.
                exporting.set(false)
                return
            }

            // 1. Extract Pokémon from all target boxes
            val allRows = mutableListOf<ExportRow>()

            for (boxIndex in boxIndices) {
                val box: ClientBox = pc.boxes[boxIndex]
                for (slot in 0 until box.slots.size) {
                    // Empty slots are skipped, but the original slot index is still passed on, so
                    // rows keep their real positions.
                    val pokemon = box.slots[slot] ?: continue

                    // 2. Render thumbnail to PNG bytes
                    val pngBytes: ByteArray? = if (PcExportConfig.includeImages) {
                        // A failed thumbnail only drops that one image. The row is still exported
                        // with a null thumbnail.
                        try {
                            PokemonThumbnailRenderer.renderThumbnail(pokemon)
                        } catch (e: Exception) {
                            logger.warn("[PcExportCoordinator] Thumbnail render failed for {}: {}", pokemon.species.name, e.message)
                            null
                        }
                    } else null

                    // 3. Extract row data and attach the thumbnail bytes
                    val row = PokemonRowExtractor.extract(pokemon, slot, boxIndex, sourceStoreUuid, box)
                        .copy(thumbnailPngBytes = pngBytes)

                    allRows.add(row)
                }
            }

            // An empty result can also mean the boxes have not arrived from the server yet, so the
            // message mentions both causes.
            if (allRows.isEmpty()) {
                sendMessage(client, "§e[PC Export] No Pokémon found in the selected box(es) (or not yet synced).")
                logger.info("[PcExportCoordinator] No Pokémon found in boxes [{}]", boxNumberStr)
                exporting.set(false)
                return
            }

            logger.info("[PcExportCoordinator] Found {} Pokémon across {} box(es)", allRows.size, boxIndices.size)

            // 4. Determine output path
            val outputDir = createOutputDir()
            val sheetName = if (boxIndices.size == 1) {
                // sheetNameFormat must accept a single integer argument, which is the 1-based box
                // number.
                String.format(PcExportConfig.sheetNameFormat, boxIndices[0] + 1)
            } else {
                "PC Export"
            }
            // The file name is not unique by itself. Uniqueness comes from the timestamped folder
            // made by createOutputDir.
            val workbookPath = outputDir.resolve(
                if (boxIndices.size == 1) "PC_Box_${boxIndices[0] + 1}.xlsx"
                else "PC_Export.xlsx"
            )
            val playerName = client.field_1724?.method_7334()?.name ?: "Unknown"

            // 5. Write workbook (asynchronously if configured)
            if (PcExportConfig.exportAsync) {
                // The rows are fully built on this thread before handing off. The background task
                // only writes the file and never reads the live PC.
                CompletableFuture.runAsync {
                    try {
                        writeOutput(allRows, workbookPath, sheetName, playerName)
                        client.execute {
                            reportSuccess(client, workbookPath, allRows.size, boxIndices)
                            if (PcExportConfig.openFolderAfterExport) {
                                pauseGameIfNeeded(client)
                                FileOpenUtil.openFolder(outputDir)
                            }
                        }
                    } catch (e: Exception) {
                        client.execute {
                            sendMessage(client, "§c[PC Export] Workbook export failed: ${e.message}")
                            logger.error("[PcExportCoordinator] Export write failed", e)
                        }
                    } finally {
                        // The flag stays set until the file write finishes, so a new export can't
                        // start while the workbook is still being written.
                        exporting.set(false)
                    }
                }
            } else {
                try {
                    writeOutput(allRows, workbookPath, sheetName, playerName)
                    reportSuccess(client, workbookPath, allRows.size, boxIndices)
                    if (PcExportConfig.openFolderAfterExport) {
                        pauseGameIfNeeded(client)
                        FileOpenUtil.openFolder(outputDir)
                    }
                } catch (e: Exception) {
                    sendMessage(client, "§c[PC Export] Workbook export failed: ${e.message}")
                    logger.error("[PcExportCoordinator] Export write failed", e)
                } finally {
                    exporting.set(false)
                }
            }

        } catch (e: Exception) {
            sendMessage(client, "§c[PC Export] Export failed: ${e.message}")
            logger.error("[PcExportCoordinator] Export failed", e)
            exporting.set(false)
        }
    }

    /**
     * Write the Excel workbook.
     */
    private fun writeOutput(
        rows: List<ExportRow>,
        workbookPath: Path,
        sheetName: String,
        profileName: String,
    ) {
        ExcelWorkbookWriter.write(rows, workbookPath, sheetName, profileName)
    }

    // ── Helpers ──────────────────────────────────────────────────────────────────

    /**
     * Create the output directory for this export session.
     */
    private fun createOutputDir(): Path {
        val client = class_310.method_1551()
        val gameDir = client.field_1697.toPath()
        // The folder is named to the second. Two exports within the same second share a folder,
        // and a same-named workbook would land on the same path.
        val timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"))
        val outputDir = gameDir.resolve("pcexport").resolve(timestamp)
        Files.createDirectories(outputDir)
        logger.debug("[PcExportCoordinator] Output directory: {}", outputDir)
        return outputDir
    }

    /**
     * Open the game menu without pausing if no GUI is open and a world is loaded.
     */
    private fun pauseGameIfNeeded(client: class_310) {
        try {
            if (client.field_1755 == null && client.field_1687 != null) {
                // The false argument opens the menu without pausing, which keeps the game from
                // being left in the foreground while the file browser opens.
                client.method_20539(false)
            }
        } catch (_: Exception) {
            // Ignored — opening the menu is best effort
        }
    }

    /**
     * Find box indices (0-based) that are out of range for the given box count.
     * Returns the 1-based box numbers for bad indices so error messages match user input.
     */
    private fun findInvalidBoxIndices(boxIndices: List<Int>, boxCount: Int): List<Int> {
        // The results are 1-based so they match what the user typed. For example, index 12 with a
        // box count of 10 is reported as box 13.
        return boxIndices.filter { it < 0 || it >= boxCount }.map { it + 1 }
    }

    /**
     * Report export success via chat.
     */
    private fun reportSuccess(client: class_310, workbookPath: Path, count: Int, boxIndices: List<Int>) {
        val boxNumbers = boxIndices.map { it + 1 }.joinToString(", ")
        sendMessage(client, "§a[PC Export] Successfully exported $count Pokémon from Box(es) $boxNumbers!")
        sendMessage(client, "§7Saved to: ${workbookPath.fileName}")
        logger.info("[PcExportCoordinator] Export complete: {} Pokémon, path={}", count, workbookPath)
    }

    /**
     * Send a chat message to the player.
     */
    private fun sendMessage(client: class_310, message: String) {
        // With no player, as when no world is loaded, messages are silently dropped.
        val player = client.field_1724 ?: return
        player.method_43496(class_2561.method_43470(message))
    }
}
