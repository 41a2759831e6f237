// Stand-in for Cobblemon's profile drawing of a Pokémon model. The renderer is not rebuilt, so it
// draws nothing and a thumbnail keeps its cleared background.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import net.minecraft.class_4587
import org.joml.Quaternionf

fun drawProfilePokemon(
    renderablePokemon: RenderablePokemon,
    matrixStack: class_4587,
    rotation: Quaternionf,
    poseType: PoseType,
    state: FloatingState,
    partialTicks: Float,
    scale: Float,
    applyProfileTransform: Boolean,
    applyBaseScale: Boolean,
    r: Float, g: Float, b: Float, a: Float,
    headYaw: Float, headPitch: Float,
) {}
