// Stand-in for Minecraft's Util (class_156) and its OperatingSystem: opening a folder starts the
// system's file browser on it, and throws when that cannot be started.
package net.minecraft

import java.io.File

object class_156 {
    /** getOperatingSystem */
    @JvmStatic fun method_668() = class_158

    object class_158 {
        /** open */
        fun method_672(file: File) {
            val os = System.getProperty("os.name").lowercase()
            val opener = when {
                "win" in os -> "explorer"
                "mac" in os -> "open"
                else -> "xdg-open"
            }
            // A failure to start the browser throws here; Minecraft logs it instead.
            ProcessBuilder(opener, file.absolutePath).start()
        }
    }
}
