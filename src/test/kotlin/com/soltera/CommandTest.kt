/*
 * Drives /pcexport as the player would type it, then checks the chat text, the files written under
 * the pcexport folder and the screen left open. The cases cover the usage text, exporting from the
 * cached PC or after a refresh, refused arguments and limits, the sync timeout and the all
 * keyword. The sample PC has three boxes, holding three, one and no Pokémon.
 */
package com.soltera

import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.soltera.config.PcExportConfig
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Game

class CommandTest {
    @BeforeEach
    fun fresh() = TestGame.fresh()

    @Test
    fun `without an argument it prints the usage, naming all only with the limits disabled`() {
        val usage = TestGame.type("/pcexport")
        assertTrue("Usage: /pcexport <box numbers>" in usage)
        assertFalse("/pcexport all" in usage)
        PcExportConfig.disableExportLimits = true
        assertTrue("You can also use /pcexport all to export all boxes." in TestGame.type("/pcexport"))
    }

    @Test
    fun `named boxes go through the silent refresh, then the PC screen closes`() {
        val out = TestGame.type("/pcexport 2")
        assertTrue("Triggering PC sync..." in out)
        assertTrue("Successfully exported 1 Pokémon from Box(es) 2!" in out)
        // One box gives a file named after it, and the sheet name pads the box number to two
        // digits, so box 2 becomes PC Box 02.
        assertEquals(listOf("PC_Box_2.xlsx"), TestGame.exported())
        TestGame.workbook("PC_Box_2.xlsx").use { assertEquals("PC Box 02", it.getSheetAt(0).sheetName) }
        assertFalse(Game.client.field_1755 is PCGUI)
    }

    @Test
    fun `a synced PC is exported from the cache, unless a refresh is forced`() {
        TestGame.type("/pc")
        // Opening the PC with /pc has just sent every box, so no sync is triggered. The duplicate
        // 2 counts once, so 2,1,2 gives boxes 1 and 2, with 3 + 1 = 4 Pokémon. An export of
        // several boxes uses the name PC_Export.xlsx.
        val cached = TestGame.type("/pcexport 2,1,2")
        assertFalse("Triggering PC sync..." in cached)
        assertTrue("Successfully exported 4 Pokémon from Box(es) 1, 2!" in cached)
        assertEquals(listOf("PC_Export.xlsx"), TestGame.exported())
        assertTrue(Game.client.field_1755 is PCGUI)
        PcExportConfig.forceRefreshBeforeExport = true
        assertTrue("Triggering PC sync..." in TestGame.type("/pcexport 1"))
    }

    @Test
    fun `a bad part, too many boxes or a box past the PC refuse the whole command`() {
        assertTrue("Invalid box number: \"x\"" in TestGame.type("/pcexport 1,x"))
        // Box numbers start at 1, so 0 is refused in the same way as a part that is not a number.
        assertTrue("Invalid box number: \"0\"" in TestGame.type("/pcexport 0"))
        assertTrue("You can export up to 10 boxes at once. You specified 11." in TestGame.type("/pcexport 1,2,3,4,5,6,7,8,9,10,11"))
        PcExportConfig.disableExportLimits = true
        // With the 10-box limit lifted, 11 boxes pass the count check, but boxes 4 to 11 lie past
        // this PC's three boxes, so all of them are listed and nothing is written.
        val refreshed = TestGame.type("/pcexport 1,2,3,4,5,6,7,8,9,10,11")
        assertTrue("Box(es) 4, 5, 6, 7, 8, 9, 10, 11 out of range. This PC has 3 boxes." in refreshed)
        assertTrue("Box 4 is out of range. This PC has 3 boxes." in TestGame.type("/pcexport 4"))
        assertEquals(emptyList<String>(), TestGame.exported())
    }

    @Test
    fun `with no PC sent back the refresh times out`() {
        // With nothing sent back, the one-second timeout set below is what ends the wait, and the
        // message quotes it as (1s).
        Game.server.pcFile = null
        PcExportConfig.syncTimeoutSeconds = 1
        val out = TestGame.type("/pcexport 1")
        assertTrue("Timed out waiting for Cobblemon PC sync (1s)." in out)
        assertEquals(emptyList<String>(), TestGame.exported())
    }

    @Test
    fun `all is refused with the limits on, and exports every box with them off`() {
        assertTrue("must be enabled to use /pcexport all" in TestGame.type("/pcexport all"))
        PcExportConfig.disableExportLimits = true
        assertTrue("Successfully exported 4 Pokémon from Box(es) 1, 2, 3!" in TestGame.type("/pcexport all"))
        // lastRowNum is 0-based and the header sits at row 0, so 4 means four data rows, one per
        // Pokémon in boxes 1 to 3.
        TestGame.workbook("PC_Export.xlsx").use { assertEquals(4, it.getSheet("PC Export").lastRowNum) }
    }
}
