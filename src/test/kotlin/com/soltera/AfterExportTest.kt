/*
 * Checks what follows a successful export: the chat message with the Pokémon count and file, the
 * attempt to open the folder, and the screen left afterwards. It also checks that turning off
 * openFolderAfterExport and exportAsync changes this. Each test starts from default settings.
 */
package com.soltera

import com.soltera.config.PcExportConfig
import net.minecraft.class_433
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Game

class AfterExportTest {
    @BeforeEach
    fun fresh() = TestGame.fresh()

    @Test
    fun `after an export the chat names the count and file, the folder is opened and the game menu shown`() {
        val out = TestGame.type("/pcexport 1")
        assertTrue("Successfully exported 3 Pokémon from Box(es) 1!\nSaved to: PC_Box_1.xlsx" in out)
        // Opening the folder fails here and FileOpenUtil only logs a warning, so the warning shows
        // that an open was attempted.
        assertTrue("[FileOpenUtil] Could not open folder" in out)
        assertTrue(Game.client.field_1755 is class_433)
    }

    @Test
    fun `with the folder setting off nothing opens, and without async the workbook is written on the client thread`() {
        PcExportConfig.openFolderAfterExport = false
        PcExportConfig.exportAsync = false
        val out = TestGame.type("/pcexport 1")
        // The [main] thread name in the log line shows that the workbook was saved on the client
        // thread.
        assertTrue("[main] INFO pcexport-excel - [ExcelWorkbookWriter] Workbook saved" in out)
        assertFalse("Could not open folder" in out)
        assertNull(Game.client.field_1755)
    }
}
