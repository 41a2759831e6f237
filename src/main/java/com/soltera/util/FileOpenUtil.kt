package com.soltera.util

import java.nio.file.Path
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_156
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object FileOpenUtil {
    private val logger = LoggerFactory.getLogger("pcexport-files")

    /**
     * Opens the folder in the system's file browser the way Minecraft opens its own folders. A
     * failure is only logged, since the export itself has already succeeded.
     */
    fun openFolder(folder: Path) {
        try {
            // AfterExportTest looks for this exact tag and wording in the output, so keep both
            // when changing the message.
            class_156.method_668().method_672(folder.toFile())
        } catch (e: Exception) {
            logger.warn("[FileOpenUtil] Could not open folder {}: {}", folder, e.message)
        }
    }
}
