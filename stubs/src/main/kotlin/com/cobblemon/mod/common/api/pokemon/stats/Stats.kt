// Stand-in for Cobblemon's stats: the six permanent stats, each with its identifier.
package com.cobblemon.mod.common.api.pokemon.stats

import net.minecraft.class_2960

interface Stat {
    val identifier: class_2960
}

enum class Stats(path: String) : Stat {
    HP("hp"),
    ATTACK("attack"),
    DEFENCE("defence"),
    SPECIAL_ATTACK("special_attack"),
    SPECIAL_DEFENCE("special_defence"),
    SPEED("speed");

    override val identifier = class_2960("cobblemon", path)
}
