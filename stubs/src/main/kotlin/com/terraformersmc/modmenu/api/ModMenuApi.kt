// Stand-in for Mod Menu's API: a mod's config screen factory, which the stand-in client's
// "config" calls with the current screen as parent.
package com.terraformersmc.modmenu.api

import net.minecraft.class_437

fun interface ConfigScreenFactory<S : class_437> {
    fun create(parent: class_437?): S
}

interface ModMenuApi {
    fun getModConfigScreenFactory(): ConfigScreenFactory<*>
}
