/*
 * Checks the F9 keybind, which exports the box shown on the open PC screen. It uses the cache
 * unless a refresh is forced, and it is refused when no PC is open.
 */
package com.soltera

import com.soltera.config.PcExportConfig
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class KeyTest {
    @BeforeEach
    fun fresh() = TestGame.fresh()

    @Test
    fun `F9 in the open PC exports the box on screen`() {
        // Typing box 2 turns the screen to the second box, so F9 exports Box 2 with its single
        // Pokémon.
        val out = TestGame.type("/pc", "box 2", "key F9")
        assertFalse("Triggering PC sync..." in out)
        assertTrue("Successfully exported 1 Pokémon from Box(es) 2!" in out)
        assertEquals(listOf("PC_Box_2.xlsx"), TestGame.exported())
    }

    @Test
    fun `F9 needs the PC open, and goes through the refresh when forced`() {
        assertTrue("The Cobblemon PC must be open to use the export keybind." in TestGame.type("key F9"))
        PcExportConfig.forceRefreshBeforeExport = true
        val out = TestGame.type("/pc", "box 2", "key F9")
        assertTrue("Triggering PC sync..." in out)
        assertEquals(listOf("PC_Box_2.xlsx"), TestGame.exported())
    }
}
