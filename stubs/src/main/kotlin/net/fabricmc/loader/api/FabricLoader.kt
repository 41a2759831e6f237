// Stand-in for Fabric Loader's FabricLoader: the game and config folders. Loading the mods is
// standin.ModLoader's part.
package net.fabricmc.loader.api

import java.nio.file.Files
import java.nio.file.Path

class FabricLoader private constructor(gameDir: Path) {
    val configDir: Path = Files.createDirectories(gameDir.resolve("config"))

    companion object {
        private var instance: FabricLoader? = null

        fun start(gameDir: Path) = FabricLoader(gameDir).also { instance = it }

        @JvmStatic fun getInstance(): FabricLoader = instance!!
    }
}
