/*
 * Reads the exported .xlsx files back with Apache POI to check the sheet: header, row order,
 * styling, frozen header, filter, pictures and widths, the shiny highlight and the coloured nature
 * text. It then checks the value in every column and the effect of each workbook setting. Helpers
 * turn a sheet into maps from header to cell text, and a rich text cell into its formatted runs.
 */
package com.soltera

import com.cobblemon.mod.common.client.CobblemonClient
import com.soltera.config.PcExportConfig
import com.soltera.export.ExportRow
import com.soltera.render.PokemonThumbnailRenderer
import java.util.concurrent.CompletableFuture
import javax.imageio.ImageIO
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.xssf.usermodel.XSSFPicture
import org.apache.poi.xssf.usermodel.XSSFRichTextString
import org.apache.poi.xssf.usermodel.XSSFSheet
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class WorkbookTest {
    @BeforeEach
    fun fresh() = TestGame.fresh()

    /**
     * Row 0 holds the column names, so the maps built from it key each cell by its header.
     */
    private fun header(sheet: XSSFSheet) = sheet.getRow(0).map { it.stringCellValue }

    /** Each data row as header to cell text. */
    private fun rows(sheet: XSSFSheet) = (1..sheet.lastRowNum).map { r ->
        header(sheet).withIndex().associate { (c, name) -> name to (sheet.getRow(r).getCell(c)?.toString() ?: "") }
    }

    /**
     * Splits a rich text cell into its formatting runs, each given as its text and its font colour
     * in ARGB hex, or null where the run has no font or colour. For example, Adamant gives five
     * runs, with only the raised and lowered stats coloured.
     */
    private fun runs(sheet: XSSFSheet, row: Int, column: String): List<Pair<String, String?>> {
        val text = sheet.getRow(row).getCell(header(sheet).indexOf(column)).richStringCellValue as XSSFRichTextString
        return (0 until text.numFormattingRuns()).map { i ->
            val start = text.getIndexOfFormattingRun(i)
            text.string.substring(start, start + text.getLengthOfFormattingRun(i)) to text.getFontOfFormattingRun(i)?.xssfColor?.argbHex
        }
    }

    @Test
    fun `the workbook holds one styled row per Pokemon in box and slot order`() {
        TestGame.type("/pc", "/pcexport 1,2")
        TestGame.workbook("PC_Export.xlsx").use { workbook ->
            assertEquals("Tester", workbook.properties.coreProperties.creator)
            val sheet = workbook.getSheet("PC Export")
            // Only the fields that are on by default appear, after an extra Preview column that
            // holds the pictures.
            assertEquals(listOf("Preview") + ExportRow.columnHeaders().filter { ExportRow.fieldDefaults()[it]!! }, header(sheet))
            // Rows follow box order, then slot order: the three Pokémon from box 1, then Pebble
            // from box 2.
            assertEquals(listOf("Ember", "Bulbasaur", "Pikachu", "Pebble"), rows(sheet).map { it["Name"] })
            assertTrue(sheet.getRow(0).getCell(1).cellStyle.font.bold)
            // A horizontal split at 1 keeps the header row frozen above the data.
            assertEquals(1, sheet.paneInformation.horizontalSplitPosition.toInt())
            // The filter runs from A to AX on the header row: 26 columns for A to Z plus 24 for AA
            // to AX, 50 in all, which is Preview plus 49 default fields.
            assertEquals("A1:AX1", sheet.ctWorksheet.autoFilter.ref)
            val pictures = sheet.drawingPatriarch.shapes.filterIsInstance<XSSFPicture>()
            // There is one picture per data row, anchored at sheet rows 1 to 4, each beside its
            // own Pokémon.
            assertEquals(listOf(1, 2, 3, 4), pictures.map { it.clientAnchor.row1 })
            // Rows are 80 points high. POI counts column width in 1/256 of a character, so 15 *
            // 256 means the picture column is 15 characters wide, while data columns are
            // auto-sized past the default width.
            assertEquals(80f, sheet.getRow(1).heightInPoints)
            assertEquals(15 * 256, sheet.getColumnWidth(0))
            assertTrue(sheet.getColumnWidth(1) > sheet.defaultColumnWidth * 256)
            val shiny = sheet.getRow(3).getCell(header(sheet).indexOf("Shiny?"))
            // Pikachu, in sheet row 3, is the only shiny Pokémon; its cell reads SHINY on the fill
            // colour FFFFD700, and the other rows stay empty.
            assertEquals("SHINY" to "FFFFD700", shiny.stringCellValue to shiny.cellStyle.fillForegroundColorColor.argbHex)
            assertEquals(listOf("", "", "SHINY", ""), rows(sheet).map { it["Shiny?"] })
            val adamant = listOf("Adamant (" to null, "↑ATK" to "FFCC0000", " " to null, "↓SP.ATK" to "FF0000CC", ")" to null)
            assertEquals(adamant, runs(sheet, 1, "Nature"))
            // Read as plain text, the runs join into one string. Bulbasaur's minted Calm is shown
            // rather than its original nature, and a neutral nature such as Hardy shows (Neutral).
            assertEquals("Calm (↑SP.DEF ↓ATK)", rows(sheet)[1]["Nature"])
            assertEquals("Hardy (Neutral)", rows(sheet)[3]["Nature"])
        }
    }

    @Test
    fun `every column lines up with its value, wherever the slot and whatever the data lacks`() {
        // Every field is switched on, so each row has one cell per header plus Preview.
        ExportRow.columnHeaders().forEach { PcExportConfig.exportFields[it] = true }
        TestGame.type("/pc", "/pcexport 1")
        val (ember, bulbasaur, pikachu) = TestGame.workbook("PC_Box_1.xlsx").use { rows(it.getSheetAt(0)) }
        assertEquals(ExportRow.columnHeaders().size + 1, ember.size)
        // POI's toString gives numeric cells as doubles, so box 1 reads back as 1.0.
        assertEquals(listOf("1.0", "1.0", "Starters", "Charmander", "4.0"), listOf("PC Box #", "PC Slot #", "PC Box Name", "Species", "National Dex #").map { ember[it] })
        assertEquals(listOf("3.0", "Bulbasaur", "POISON", "Red Wool"), listOf("PC Slot #", "Name", "Secondary Type", "Cosmetic Item").map { bulbasaur[it] })
        assertEquals(listOf("cobblemon:dread_plate", "Dread Plate", "Great Ball"), listOf("Held Item ID", "Held Item", "Caught Ball").map { ember[it] })
        assertEquals("Cherish Ball", pikachu["Caught Ball"])
        assertEquals(listOf("Lunchtime Mark", "Lunchtime Mark, Rare"), listOf("Active Mark", "Marks").map { ember[it] })
        // A value the data lacks leaves its cell empty, as with Ember's third move and its missing
        // minted nature, so later columns do not shift left.
        assertEquals(listOf("Scratch", "Ember", "", "Growl, Smokescreen"), listOf("Move 1 Name", "Move 2 Name", "Move 3 Name", "Benched Moves").map { ember[it] })
        assertEquals(listOf("132.0", "1.1", "0.6 m", "speed=2.0, jump=0.5"), listOf("IV - Total", "Size", "Height", "Ride Boosts").map { ember[it] })
        assertEquals(listOf("Modest (↑SP.ATK ↓ATK)", "Calm (↑SP.DEF ↓ATK)"), listOf("Original Nature", "Minted Nature").map { bulbasaur[it] })
        assertEquals("", ember["Minted Nature"])
    }

    @Test
    fun `the workbook settings shape the sheet`() {
        PcExportConfig.apply {
            includeImages = false
            exportFields["Species"] = false
            // Five hex digits do not form a valid colour, so the shiny fill falls back to the
            // indexed GOLD colour checked below.
            shinyHighlightColor = "#12345"
            includeHeaderStyling = false
            autoSizeColumns = false
            sheetNameFormat = "Box %d"
        }
        TestGame.type("/pc", "/pcexport 1")
        TestGame.workbook("PC_Box_1.xlsx").use { workbook ->
            val sheet = workbook.getSheet("Box 1")
            // With images off there is no Preview column, and with Species off the sheet starts
            // with the UUID and then National Dex #.
            assertEquals(listOf("Pokémon UUID", "National Dex #"), header(sheet).take(2))
            assertEquals("4.0", rows(sheet)[0]["National Dex #"])
            // With images off, no drawing is created at all.
            assertNull(sheet.drawingPatriarch)
            assertFalse(sheet.getRow(0).getCell(0).cellStyle.font.bold)
            // Without auto-sizing, the first column keeps the sheet's default width.
            assertEquals(sheet.defaultColumnWidth * 256, sheet.getColumnWidth(0))
            val shiny = sheet.getRow(3).getCell(header(sheet).indexOf("Shiny?")).cellStyle
            assertEquals(IndexedColors.GOLD.index to FillPatternType.SOLID_FOREGROUND, shiny.fillForegroundColor to shiny.fillPattern)
        }
    }

    @Test
    fun `thumbnails are blank PNGs of the image size, rendered on the render thread only`() {
        // At imageSize 48, each picture is 48 by 48, and its centre pixel at 24,24 is -1, opaque
        // white in ARGB, because nothing is drawn over the cleared background.
        PcExportConfig.imageSize = 48
        TestGame.type("/pc", "/pcexport 1")
        val pictures = TestGame.workbook("PC_Box_1.xlsx").use { it.allPictures.map { p -> ImageIO.read(p.data.inputStream()) } }
        // Three pictures, one for each Pokémon in box 1.
        assertEquals(3, pictures.size)
        assertTrue(pictures.all { it.width == 48 && it.height == 48 && it.getRGB(24, 24) == -1 })
        val pokemon = CobblemonClient.storage.pcStores.values.single().boxes[0].slots[0]!!
        // Called from a pool thread rather than the render thread, renderThumbnail gives null
        // instead of an image.
        assertNull(CompletableFuture.supplyAsync { PokemonThumbnailRenderer.renderThumbnail(pokemon) }.get())
    }
}
