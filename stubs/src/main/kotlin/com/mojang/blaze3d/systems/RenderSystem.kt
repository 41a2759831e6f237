// Stand-in for Blaze3D's RenderSystem: knows the render thread, the bound framebuffers and the clear
// colour. Clearing fills the bound framebuffer's pixels with the clear colour.
package com.mojang.blaze3d.systems

import net.minecraft.class_276
import net.minecraft.class_8251
import org.joml.Matrix4f

object RenderSystem {
    private const val GL_COLOR_BUFFER_BIT = 0x4000
    internal var renderThread: Thread? = null
    internal var drawTarget: class_276? = null
    internal var readTarget: class_276? = null
    private var clearColor = 0

    @JvmStatic fun isOnRenderThread() = Thread.currentThread() == renderThread

    @JvmStatic fun clearColor(red: Float, green: Float, blue: Float, alpha: Float) {
        clearColor = listOf(alpha, red, green, blue).fold(0) { argb, c -> (argb shl 8) or (c * 255).toInt() }
    }

    @JvmStatic fun clear(mask: Int, isMac: Boolean) {
        if (mask and GL_COLOR_BUFFER_BIT != 0) drawTarget?.pixels?.fill(clearColor)
    }

    /** Nothing is drawn with a projection here: models are not rendered. */
    @JvmStatic fun setProjectionMatrix(matrix: Matrix4f, sorter: class_8251) {}
}
