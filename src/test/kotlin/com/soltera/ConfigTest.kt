/*
 * Checks that settings survive a round trip through config/pcexport.json: the Mod Menu screen,
 * driven by typed commands, writes the file, and load reads it back. It also checks that load
 * leaves a value unchanged when the file is missing, is not an object, or lacks that key.
 */
package com.soltera

import com.google.gson.JsonParser
import com.soltera.config.PcExportConfig
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Game

class ConfigTest {
    @BeforeEach
    fun fresh() = TestGame.fresh()

    @Test
    fun `the Mod Menu screen saves config pcexport json, which the next start loads`() {
        val screen = TestGame.type("config")
        assertTrue(listOf("[General]", "[Workbook]", "[Exported Fields]").all { it in screen })
        // Finds an entry's number on the printed screen by its label, so a line such as "12.
        // Species:" gives "12", and the test does not depend on the entry order.
        fun entry(label: String) = Regex("(\\d+)\\. ${Regex.escape(label)}:").find(screen)!!.groupValues[1]
        TestGame.type("set ${entry("Disable Export Limits")} true", "set ${entry("Sync timeout (seconds)")} 5", "set ${entry("Species")} false", "save")
        assertNull(Game.client.field_1755)
        val saved = JsonParser.parseString(Files.readString(TestGame.configFile)).asJsonObject
        assertEquals(listOf("true", "5", "false"), listOf(saved["disableExportLimits"], saved["syncTimeoutSeconds"], saved["exportFields"].asJsonObject["Species"]).map { it.toString() })
        // The values are set back to their other state first, so the assertion below proves that
        // load read them from the file.
        PcExportConfig.apply {
            disableExportLimits = false
            syncTimeoutSeconds = 10
            exportFields["Species"] = true
            load()
        }
        assertEquals(Triple(true, 5, false), Triple(PcExportConfig.disableExportLimits, PcExportConfig.syncTimeoutSeconds, PcExportConfig.isFieldEnabled("Species")))
    }

    @Test
    fun `loading keeps what a missing file, a file that is not an object or an absent key does not set`() {
        PcExportConfig.rowHeight = 55
        Files.delete(TestGame.configFile)
        // With the file deleted, load must keep rowHeight at 55 rather than resetting it.
        PcExportConfig.load()
        assertEquals(55, PcExportConfig.rowHeight)
        // An array is valid JSON but not an object, so load logs a failure and keeps the current
        // values.
        Files.writeString(TestGame.configFile, "[1, 2]")
        PcExportConfig.load()
        assertEquals(55, PcExportConfig.rowHeight)
        assertTrue("Failed to load config" in TestGame.output())
        // Only the keys that are present change: imageSize becomes 64, rowHeight stays 55, Species
        // is switched off, Name keeps its default, and the unknown field Gone is not added.
        Files.writeString(TestGame.configFile, """{ "imageSize": 64, "exportFields": { "Species": false, "Gone": true } }""")
        PcExportConfig.load()
        assertEquals(64 to 55, PcExportConfig.imageSize to PcExportConfig.rowHeight)
        assertFalse(PcExportConfig.isFieldEnabled("Species"))
        assertTrue(PcExportConfig.isFieldEnabled("Name"))
        assertFalse("Gone" in PcExportConfig.exportFields)
    }
}
