// Stand-in for Minecraft's rendering: Framebuffer (class_276, SimpleFramebuffer class_6367),
// NativeImage (class_1011), MatrixStack (class_4587) and VertexSorter (class_8251). A framebuffer
// holds its pixels in memory; nothing draws into it but RenderSystem.clear, as the renderer itself
// is not rebuilt.
package net.minecraft

import com.mojang.blaze3d.systems.RenderSystem
import java.awt.image.BufferedImage
import java.nio.file.Path
import javax.imageio.ImageIO

open class class_276(val width: Int, val height: Int) {
    internal var pixels: IntArray? = IntArray(width * height)

    /** beginWrite: the target of drawing and clearing */
    fun method_1235(setViewport: Boolean) {
        // setViewport is ignored here; Minecraft also sets the GL viewport to the framebuffer's
        // size.
        RenderSystem.drawTarget = this
    }

    /** beginRead: bound as the texture that a NativeImage reads */
    fun method_35610() {
        RenderSystem.readTarget = this
    }

    /** endRead */
    fun method_1242() {
        RenderSystem.readTarget = null
    }

    /** delete */
    fun method_1238() {
        pixels = null
    }
}

class class_6367(width: Int, height: Int, useDepth: Boolean, isMac: Boolean) : class_276(width, height)

class class_1011(private val width: Int, private val height: Int, useStb: Boolean) : AutoCloseable {
    private val pixels = IntArray(width * height)

    /** loadFromTextureImage: copies the bound texture, made opaque when removeAlpha is set */
    fun method_4327(level: Int, removeAlpha: Boolean) {
        val source = RenderSystem.readTarget ?: error("No texture bound")
        val data = source.pixels ?: error("Framebuffer deleted")
        for (y in 0 until minOf(height, source.height)) {
            for (x in 0 until minOf(width, source.width)) {
                val argb = data[y * source.width + x]
                pixels[y * width + x] = if (removeAlpha) argb or (0xFF shl 24) else argb
            }
        }
    }

    /** mirrorVertically */
    fun method_4319() {
        for (y in 0 until height / 2) {
            val top = pixels.copyOfRange(y * width, (y + 1) * width)
            System.arraycopy(pixels, (height - 1 - y) * width, pixels, y * width, width)
            System.arraycopy(top, 0, pixels, (height - 1 - y) * width, width)
        }
    }

    /** writeTo: a PNG file */
    fun method_4314(path: Path) {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        image.setRGB(0, 0, width, height, pixels, 0, width)
        ImageIO.write(image, "png", path.toFile())
    }

    /**
     * Nothing is freed here, while Minecraft's NativeImage releases its native memory on close.
     */
    override fun close() {}
}

/** Only the depth of pushes is kept: nothing draws with the transforms. */
class class_4587 {
    private var depth = 0

    /** push */
    fun method_22903() {
        depth++
    }

    /** pop: fails with nothing pushed */
    fun method_22909() {
        check(depth > 0) { "Pop without a push" }
        depth--
    }

    /** translate */
    fun method_22904(x: Double, y: Double, z: Double) {}

    /** scale */
    fun method_22905(x: Float, y: Float, z: Float) {}
}

class class_8251 private constructor() {
    companion object {
        /** BY_Z, the order of vertices for a flat projection */
        @JvmField val field_43361 = class_8251()
    }
}
