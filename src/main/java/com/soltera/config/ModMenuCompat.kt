/*
 * Lets Mod Menu open this mod's settings by building PcExportConfig's config screen with the
 * calling screen as its parent.
 */
package com.soltera.config

import com.terraformersmc.modmenu.api.ConfigScreenFactory
import com.terraformersmc.modmenu.api.ModMenuApi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class ModMenuCompat : ModMenuApi {
    override fun getModConfigScreenFactory(): ConfigScreenFactory<*> =
        ConfigScreenFactory { parent -> PcExportConfig.createConfigScreen(parent) }
}
