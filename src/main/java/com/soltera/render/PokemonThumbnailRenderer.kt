/*
 * Renders a Cobblemon Pokémon model into a square offscreen render target on the client and
 * returns the result as PNG bytes. renderThumbnail reads the side length from
 * PcExportConfig.imageSize and turns any exception into a null result. renderOffscreen does the
 * work only on the render thread: it clears to white, sets an orthographic projection, draws the
 * model, captures the pixels and encodes them through a temporary file. Its finally block then
 * releases the target and rebinds the client's own target.
 */
package com.soltera.render

import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.systems.RenderSystem
import com.soltera.config.PcExportConfig
import java.nio.file.Files
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1011
import net.minecraft.class_276
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_6367
import net.minecraft.class_8251
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.opengl.GL11
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object PokemonThumbnailRenderer {
    private val logger = LoggerFactory.getLogger("pcexport-renderer")

    /**
     * Returns null instead of throwing, so callers must handle a missing thumbnail; width and
     * height are always equal.
     */
    fun renderThumbnail(pokemon: Pokemon): ByteArray? {
        val size = PcExportConfig.imageSize
        return try {
            renderOffscreen(pokemon, size, size)
        } catch (e: Exception) {
            // Only the message is logged at warn level; the full stack trace goes to debug.
            logger.warn("[PokemonThumbnailRenderer] Failed to render thumbnail for {}: {}", pokemon.species.name, e.message)
            logger.debug("[PokemonThumbnailRenderer] Stack trace:", e)
            null
        }
    }

    private fun renderOffscreen(pokemon: Pokemon, width: Int, height: Int): ByteArray? {
        // Leaving early here returns null before any render target is created or bound.
        if (!RenderSystem.isOnRenderThread()) {
            logger.warn("[PokemonThumbnailRenderer] Not on render thread, cannot render")
            return null
        }

        val client = class_310.method_1551()
        val renderTarget: class_276 = class_6367(width, height, true, class_310.field_1703)

        try {
            // Bind the offscreen render target
            renderTarget.method_1235(true)

            // Clear to an opaque white background
            RenderSystem.clearColor(1f, 1f, 1f, 1f)
            RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT or GL11.GL_DEPTH_BUFFER_BIT, class_310.field_1703)

            val renderablePokemon = pokemon.asRenderablePokemon()
            val dummyState = FloatingState()
            val matrices = class_4587()

            // Orthographic projection: origin at top-left, y increases downward.
            matrices.method_22903()
            // Passing height as bottom and 0 as top flips the y axis, and the -1000 to 3000 depth
            // range gives the model room in front of and behind the plane.
            val projMatrix = Matrix4f().ortho(0f, width.toFloat(), height.toFloat(), 0f, -1000f, 3000f)
            RenderSystem.setProjectionMatrix(projMatrix, class_8251.field_43361)

            // Place the model at the horizontal center, slightly below the top edge,
            // and scale it relative to the framebuffer width.
            matrices.method_22904(
                width / 2.0,
                height * 0.05,
                0.0,
            )
            // Scale grows with the width, so the model fills the same share of any size: a width
            // of 100 gives 2 * (100 / 25) = 8 pixels per model unit, and 256 gives 20.48.
            val pixelScale = 2f * (width / 25f)
            matrices.method_22905(pixelScale, pixelScale, 1f)

            try {
                // A fixed tilt of 13 degrees about X and 35 degrees about Y gives every thumbnail
                // the same viewing angle.
                val eulerXYZ = Vector3f(13f, 35f, 0f)
                val rotation = Quaternionf().fromEulerXYZDegrees(eulerXYZ)

                drawProfilePokemon(
                    renderablePokemon,
                    matrices,
                    rotation,
                    PoseType.PROFILE,
                    dummyState,
                    0f,
                    4.5f,
                    true,
                    false,
                    1f, 1f, 1f, 1f,
                    0f, 0f
                )
            } catch (e: Exception) {
                // A draw failure is only logged here and capture still goes ahead, so the caller
                // receives a plain white image rather than null.
                logger.debug("[PokemonThumbnailRenderer] Model render path failed: {}", e.message)
            }

            // Balances the push made before the projection setup.
            matrices.method_22909()

            renderTarget.method_35610()

            // Capture pixels
            val nativeImage = class_1011(width, height, false)
            nativeImage.method_4327(0, true)
            renderTarget.method_1242()
            nativeImage.method_4319()

            // Write to PNG
            return try {
                // The inner finally deletes the temporary file even when writing or reading it
                // throws.
                val tempFile = Files.createTempFile("pcexport_thumb_", ".png")
                try {
                    nativeImage.method_4314(tempFile)
                    Files.readAllBytes(tempFile)
                } finally {
                    Files.deleteIfExists(tempFile)
                }
            } finally {
                // The native image is closed whether or not PNG encoding succeeded.
                nativeImage.close()
            }
        } catch (e: Exception) {
            logger.warn("[PokemonThumbnailRenderer] Offscreen render failed: {}", e.message)
            return null
        } finally {
            // Runs after success and after every caught failure, so later frames draw to the
            // client's target again.
            renderTarget.method_1238()
            client.method_1522().method_1235(true)
        }
    }
}
