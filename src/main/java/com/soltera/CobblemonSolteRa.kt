package com.soltera

import net.fabricmc.api.ModInitializer
import org.slf4j.LoggerFactory

// Common entry point - the mod is client-only, so this only logs that it was loaded.
object CobblemonSolteRa : ModInitializer {

    private val logger = LoggerFactory.getLogger("cobblemon-pc-exporter")

    /**
     * Runs on both sides. The real setup happens in the client initializer, so nothing is
     * registered here.
     */
    override fun onInitialize() {
        logger.info("[PC Export] Cobblemon PC Export mod loaded (common init - client-only mod)")
    }
}
