package com.soltera.sync

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.storage.ClientPC
import java.lang.reflect.Field
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object PcStoreResolver {
    private val logger = LoggerFactory.getLogger("pcexport-resolver")

    @Environment(EnvType.CLIENT)
    data class ResolvedPC(
        val pc: ClientPC,
        val currentBox: Int?,
        val source: String,
    )

    /**
     * Resolve the player's PC store using a 3-tier strategy:
     * 1. keybind_open_gui — extract directly from currently open PCGUI
     * 2. command_cached — use lastOpenedStoreId from PcSyncTracker
     * 3. command_cached — use the only PC store in CobblemonClient.storage
     */
    fun resolve(): ResolvedPC? {
        val client = class_310.method_1551()
        val screen = client.field_1755

        // Strategy 1: Currently open PCGUI
        if (screen is PCGUI) {
            // A null from this call falls through to the cached strategies; the current code path
            // always returns a pair, with a null box when it cannot be read.
            val pcResolved = extractFromPcGui(screen)
            if (pcResolved != null) {
                logger.debug("[PcStoreResolver] Resolved from open PCGUI, box={}", pcResolved.second)
                return ResolvedPC(pcResolved.first, pcResolved.second, "keybind_open_gui")
            }
        }

        // Strategy 2: Last opened store from PcSyncTracker
        val lastStoreId = PcSyncTracker.lastOpenedStoreId
        if (lastStoreId != null) {
            // The remembered id can point at a store that is no longer present; in that case
            // resolution falls through to the single-store check.
            val pc = CobblemonClient.storage.pcStores[lastStoreId]
            if (pc != null) {
                logger.debug("[PcStoreResolver] Resolved from lastOpenedStoreId={}", lastStoreId)
                return ResolvedPC(pc, null, "command_cached")
            }
        }

        // Strategy 3: Single PC store fallback
        val allStores = CobblemonClient.storage.pcStores
        // Only an unambiguous single store is used; with zero or several stores and no other hint,
        // null is returned rather than picking one.
        if (allStores.size == 1) {
            val entry = allStores.entries.first()
            logger.debug("[PcStoreResolver] Resolved single PC store, storeId={}", entry.key)
            return ResolvedPC(entry.value, null, "command_cached")
        }

        logger.debug("[PcStoreResolver] No PC store available for resolution")
        return null
    }

    /**
     * Extract PC and box info from an open PCGUI.
     */
    private fun extractFromPcGui(pcGui: PCGUI): Pair<ClientPC, Int?>? {
        val pc = pcGui.pc
        var currentBox: Int? = null

        try {
            // Read the current box number from the storage widget's "box" field via reflection
            val storageWidgetField = findField(pcGui::class.java, "storageWidget")
            if (storageWidgetField != null) {
                storageWidgetField.isAccessible = true
                val storageWidget = storageWidgetField.get(pcGui)
                if (storageWidget != null) {
                    val boxField = findField(storageWidget::class.java, "box")
                    if (boxField != null) {
                        boxField.isAccessible = true
                        // Reads the raw int stored in the field; its numbering is passed on
                        // unchanged.
                        currentBox = boxField.getInt(storageWidget)
                    }
                }
            }
        } catch (e: Exception) {
            // Reflection failed — return PC with null box
            logger.debug("[PcStoreResolver] Could not read box from PCGUI storageWidget: {}", e.message)
            // Any reflection error, including a field of the wrong type, keeps the PC usable with
            // an unknown box.
            currentBox = null
        }

        return Pair(pc, currentBox)
    }

    /** Walk the class hierarchy to find a declared field by name. */
    private fun findField(clazz: Class<*>, name: String): Field? {
        // getDeclaredField sees only the class itself, so superclasses are checked in turn until
        // Object's parent returns null.
        var current: Class<*>? = clazz
        while (current != null) {
            try {
                return current.getDeclaredField(name)
            } catch (_: NoSuchFieldException) {
                current = current.superclass
            }
        }
        return null
    }
}
