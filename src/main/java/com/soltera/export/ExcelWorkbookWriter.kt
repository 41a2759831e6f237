package com.soltera.export

import com.soltera.config.PcExportConfig
import java.io.FileOutputStream
import java.nio.file.Path
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import org.apache.poi.ss.usermodel.BorderStyle
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.ClientAnchor
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.HorizontalAlignment
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.ss.usermodel.VerticalAlignment
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFCellStyle
import org.apache.poi.xssf.usermodel.XSSFClientAnchor
import org.apache.poi.xssf.usermodel.XSSFColor
import org.apache.poi.xssf.usermodel.XSSFCreationHelper
import org.apache.poi.xssf.usermodel.XSSFFont
import org.apache.poi.xssf.usermodel.XSSFRichTextString
import org.apache.poi.xssf.usermodel.XSSFRow
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.slf4j.LoggerFactory

/**
 * Writes a List<ExportRow> to an Apache POI XSSF Excel workbook on disk.
 *
 * Output is customizable via PcExportConfig:
 * - Column visibility: only enabled fields appear
 * - Image inclusion: can be toggled on/off
 * - Header styling: can be toggled on/off
 * - Auto-fit columns: can be toggled on/off
 * - Shiny highlighting: configurable background color
 */
@Environment(EnvType.CLIENT)
object ExcelWorkbookWriter {
    private val logger = LoggerFactory.getLogger("pcexport-excel")
    
    // Stat comparison colors
    private val STAT_INCREASE_COLOR = byteArrayOf(0xCC.toByte(), 0x00, 0x00) // RGB(204, 0, 0)
    private val STAT_DECREASE_COLOR = byteArrayOf(0x00, 0x00, 0xCC.toByte()) // RGB(0, 0, 204)

    /**
     * Write the given rows to [outputPath].
     * The parent directory must already exist.
     *
     * @param rows           The export data rows to write.
     * @param outputPath     Target file path (.xlsx).
     * @param sheetName      Name for the primary worksheet.
     * @param playerName     Player name, stored as the workbook's creator.
     */
    fun write(
        rows: List<ExportRow>,
        outputPath: Path,
        sheetName: String,
        playerName: String = "Unknown",
    ) {
        logger.debug("[ExcelWorkbookWriter] Writing {} rows to {}", rows.size, outputPath)

        val workbook = XSSFWorkbook()

        try {
            // Set workbook properties
            workbook.properties.coreProperties.creator = playerName

            val sheet = workbook.createSheet(sheetName)

            // --- styles ---
            val headerStyle = createHeaderStyle(workbook)
            val dataCellStyle = createDataCellStyle(workbook)
            val shinyCellStyle = createShinyCellStyle(workbook)
            val includeImages = PcExportConfig.includeImages

            // Build headers dynamically based on enabled fields
            val headers = mutableListOf<String>()
            if (includeImages) {
                headers.add("Preview")
            }
            
            // Get enabled field headers
            val filteredHeaders = getFilteredHeaders()
            // Header order must match value order: getFilteredValues filters the same
            // columnHeaders() list with the same isFieldEnabled check, so filtered index N in both
            // lists names the same column.
            headers.addAll(filteredHeaders)

            // Find the indices of columns that need special styling
            val shinyFilteredIdx = filteredHeaders.indexOf("Shiny?")
            val originalNatureFilteredIdx = filteredHeaders.indexOf("Original Nature")
            val mintedNatureFilteredIdx = filteredHeaders.indexOf("Minted Nature")
            val natureFilteredIdx = filteredHeaders.indexOf("Nature")
            
            // Create fonts for stat colors; the default font keeps the cell style's settings
            val defaultFont = workbook.createFont()
            
            val redFont = workbook.createFont().apply {
                setColor(XSSFColor(STAT_INCREASE_COLOR, null))
            }
            
            val blueFont = workbook.createFont().apply {
                setColor(XSSFColor(STAT_DECREASE_COLOR, null))
            }

            // --- header row ---
            val headerRow: XSSFRow = sheet.createRow(0)
            headers.forEachIndexed { colIdx, header ->
                val cell: Cell = headerRow.createCell(colIdx)
                cell.setCellValue(header)
                if (PcExportConfig.includeHeaderStyling) {
                    cell.cellStyle = headerStyle
                }
            }

            // Freeze header row
            sheet.createFreezePane(0, 1)

            // Enable autofilter
            if (headers.isNotEmpty()) {
                sheet.setAutoFilter(
                    org.apache.poi.ss.util.CellRangeAddress(0, 0, 0, headers.size - 1)
                )
            }

            // --- data rows ---
            val imageColOffset = if (includeImages) 1 else 0
            
            // Sheet row is rowIdx + 1 because row 0 holds the headers; with 3 export rows the data
            // fills sheet rows 1 to 3.
            rows.forEachIndexed { rowIdx, exportRow ->
                val dataRow = sheet.createRow(rowIdx + 1)  // row 0 is header

                // Set row height for image if included
                if (includeImages) {
                    dataRow.heightInPoints = PcExportConfig.rowHeight.toFloat()
                }

                // Embed thumbnail image in first column (if enabled and available)
                if (includeImages && exportRow.thumbnailPngBytes != null) {
                    try {
                        // The picture goes in sheet column 0, the Preview column, which stays
                        // empty of cell values because data starts at imageColOffset.
                        embedImage(workbook, sheet, exportRow.thumbnailPngBytes, rowIdx + 1, 0)
                    } catch (e: Exception) {
                        // A failed image only loses that thumbnail; the row's data cells are still
                        // written and the export continues.
                        logger.warn("[ExcelWorkbookWriter] Failed to embed image for row {}: {}", rowIdx, e.message)
                    }
                }

                // Write filtered data values starting at appropriate column offset
                val values = getFilteredValues(exportRow)
                // colIdx counts filtered values from 0; the sheet column is colIdx +
                // imageColOffset, so with images on, filtered value 0 lands in sheet column 1.
                values.forEachIndexed { colIdx, value ->
                    val cell: Cell = dataRow.createCell(colIdx + imageColOffset)
                    
                    // Check if this cell needs special styling
                    when {
                        // Shiny? column styling
                        colIdx == shinyFilteredIdx && value is Boolean -> {
                            // The Boolean check lets a non-Boolean value in the Shiny? column fall
                            // through to the generic branches instead of being shown as SHINY.
                            if (value) {
                                cell.setCellValue("SHINY")
                                cell.cellStyle = shinyCellStyle
                            } else {
                                // A false shiny flag leaves the cell blank so only shiny rows
                                // stand out.
                                cell.setBlank()
                                cell.cellStyle = dataCellStyle
                            }
                        }
                        
                        // Nature columns with color-coded stat indicators
                        colIdx == natureFilteredIdx -> {
                            // A non-String or null nature value becomes an empty name, which
                            // setNatureRichText writes as a blank cell.
                            val natureName = (value as? String) ?: ""
                            // "Nature" uses the effective stats; the original and minted columns
                            // below each use their own stat pair, so the three columns can show
                            // different arrows for one row.
                            setNatureRichText(cell, natureName, exportRow.effectiveNatureIncreasedStat, 
                                exportRow.effectiveNatureDecreasedStat, defaultFont, redFont, blueFont)
                            cell.cellStyle = dataCellStyle
                        }
                        
                        colIdx == originalNatureFilteredIdx -> {
                            val natureName = (value as? String) ?: ""
                            setNatureRichText(cell, natureName, exportRow.originalNatureIncreasedStat, 
                                exportRow.originalNatureDecreasedStat, defaultFont, redFont, blueFont)
                            cell.cellStyle = dataCellStyle
                        }
                        
                        colIdx == mintedNatureFilteredIdx -> {
                            val natureName = (value as? String) ?: ""
                            setNatureRichText(cell, natureName, exportRow.mintedNatureIncreasedStat, 
                                exportRow.mintedNatureDecreasedStat, defaultFont, redFont, blueFont)
                            cell.cellStyle = dataCellStyle
                        }
                        
                        // Default styling for other columns
                        else -> {
                            setCellValue(cell, value)
                            cell.cellStyle = dataCellStyle
                        }
                    }
                }
            }

            // --- column widths ---
            if (PcExportConfig.autoSizeColumns) {
                // Ensure enough column widths for headers + image column
                // Skip autoSizeColumn for the image column (index 0) which contains pictures,
                // not just text. autoSizeColumn only measures cell text values and does not
                // account for anchored pictures, so it would collapse the image column to near
                // zero width.
                for (i in imageColOffset until headers.size) {
                    try {
                        // Autosizing runs after all rows are written, since it measures the cell
                        // text already present in the column.
                        sheet.autoSizeColumn(i)
                        // Cap max width at 50 characters
                        val currentWidth = sheet.getColumnWidth(i)
                        // Widths are in 1/256 of a character, so the 50-character cap is 12800
                        // units.
                        val maxWidth = 50 * 256  // POI width is in 1/256th of a character
                        if (currentWidth > maxWidth) {
                            sheet.setColumnWidth(i, maxWidth)
                        }
                    } catch (e: Exception) {
                        // If autoSizeColumn fails, set a sane default
                        sheet.setColumnWidth(i, 15 * 256) // 15 chars
                    }
                }
            }
                
            if (includeImages) {
                // Column 0 is the preview image - always set explicitly rather than relying
                // on autoSizeColumn (which doesn't account for pictures).
                val imageWidthChars = (PcExportConfig.imageSize / 7.0 + 2).toInt() // pixels / ~7 per char + padding
                // Column 0 is set after the autosize loop, which starts at imageColOffset and so
                // never touches it; for example imageSize 64 gives (64 / 7.0 + 2).toInt() = 11
                // characters, or 2816 units.
                sheet.setColumnWidth(0, imageWidthChars * 256)
            }

            // --- write to disk ---
            FileOutputStream(outputPath.toFile()).use { fos ->
                workbook.write(fos)
            }

            logger.info("[ExcelWorkbookWriter] Workbook saved to {}", outputPath)

        } finally {
            // The workbook is closed on every path, including when writing the file throws.
            workbook.close()
        }
    }

    // ---- private helpers ------------------------------------------------

    private fun createHeaderStyle(workbook: XSSFWorkbook): XSSFCellStyle {
        val style = workbook.createCellStyle()
        val font = workbook.createFont()
        font.bold = true
        font.fontHeightInPoints = 11
        style.setFont(font)
        // The fill color only shows because fillPattern is set to SOLID_FOREGROUND next.
        style.fillForegroundColor = IndexedColors.LIGHT_CORNFLOWER_BLUE.index
        style.fillPattern = FillPatternType.SOLID_FOREGROUND
        style.borderBottom = BorderStyle.THIN
        style.alignment = HorizontalAlignment.CENTER
        style.verticalAlignment = VerticalAlignment.CENTER
        return style
    }

    private fun createDataCellStyle(workbook: XSSFWorkbook): XSSFCellStyle {
        val style = workbook.createCellStyle()
        style.alignment = HorizontalAlignment.CENTER
        style.verticalAlignment = VerticalAlignment.CENTER
        return style
    }

    private fun createShinyCellStyle(workbook: XSSFWorkbook): XSSFCellStyle {
        val style = workbook.createCellStyle()
        style.alignment = HorizontalAlignment.CENTER
        style.verticalAlignment = VerticalAlignment.CENTER

        // Use the configured shiny highlight color
        val rawColor = PcExportConfig.shinyHighlightColor
        // Strip leading '#' if present
        val colorHex = rawColor.removePrefix("#")
        // Validate: must be exactly 6 hex characters (0-F range)
        val isValidHex = colorHex.length == 6 && colorHex.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
        
        if (isValidHex) {
            try {
                // Parse hex color as bytes for XSSFColor
                val r = colorHex.substring(0, 2).toInt(16).toByte()
                val g = colorHex.substring(2, 4).toInt(16).toByte()
                val b = colorHex.substring(4, 6).toInt(16).toByte()
                style.setFillForegroundColor(XSSFColor(byteArrayOf(r, g, b), null))
                style.fillPattern = FillPatternType.SOLID_FOREGROUND
            } catch (e: Exception) {
                // If anything goes wrong with conversion, use default gold
                logger.warn("[ExcelWorkbookWriter] Invalid shiny highlight color '{}': {}. Using default gold.", 
                    rawColor, e.message)
                style.fillForegroundColor = IndexedColors.GOLD.index
                style.fillPattern = FillPatternType.SOLID_FOREGROUND
            }
        } else {
            // Invalid format, use default gold
            logger.warn("[ExcelWorkbookWriter] Invalid shiny highlight color '{}': must be a 6-digit hex value. Using default gold.", 
                rawColor)
            style.fillForegroundColor = IndexedColors.GOLD.index
            style.fillPattern = FillPatternType.SOLID_FOREGROUND
        }

        val font = workbook.createFont()
        font.bold = true
        style.setFont(font)

        return style
    }

    /**
     * Embed a PNG image from raw bytes into the specified cell.
     * The image is anchored to the cell and moves/resizes with the cell.
     */
    private fun embedImage(
        workbook: XSSFWorkbook,
        sheet: Sheet,
        pngBytes: ByteArray,
        rowIdx: Int,
        colIdx: Int,
    ) {
        // Register the picture data in the workbook
        val pictureIdx = workbook.addPicture(pngBytes, Workbook.PICTURE_TYPE_PNG)

        val helper: XSSFCreationHelper = workbook.creationHelper
        // createDrawingPatriarch is called once per image; every picture is anchored to its own
        // row on this one sheet.
        val drawing = sheet.createDrawingPatriarch()

        val anchor: XSSFClientAnchor = helper.createClientAnchor()
        // A two-cell anchor spanning exactly one column and one row makes the picture fill its
        // cell; MOVE_AND_RESIZE keeps it matched to that cell when the row or column is resized.
        anchor.setCol1(colIdx)
        anchor.setRow1(rowIdx)
        anchor.setCol2(colIdx + 1)
        anchor.setRow2(rowIdx + 1)
        anchor.anchorType = ClientAnchor.AnchorType.MOVE_AND_RESIZE

        drawing.createPicture(anchor, pictureIdx)
    }

    /**
     * Set a cell value with appropriate type based on the value's Kotlin type.
     */
    private fun setCellValue(cell: Cell, value: Any?) {
        when (value) {
            // Numbers are stored as doubles, the numeric type cells hold, so they stay numeric for
            // sorting and filtering; unknown types fall back to toString().
            null -> cell.setBlank()
            is String -> cell.setCellValue(value)
            is Int -> cell.setCellValue(value.toDouble())
            is Long -> cell.setCellValue(value.toDouble())
            is Float -> cell.setCellValue(value.toString().toDouble())
            is Double -> cell.setCellValue(value)
            is Boolean -> cell.setCellValue(value)
            else -> cell.setCellValue(value.toString())
        }
    }
    
    /**
     * Set a cell value for nature columns with color-coded stat indicators.
     * 
     * Format: "NatureName (↑STAT ↓STAT)" with up arrow in red and down arrow in blue.
     * If nature is neutral, shows the nature name followed by "(Neutral)".
     * 
     * @param cell The cell to write to
     * @param natureName The nature name (e.g., "Adamant")
     * @param increasedStat The stat the nature increases (e.g., "ATK"), or empty string if neutral
     * @param decreasedStat The stat the nature decreases (e.g., "SPA"), or empty string if neutral
     * @param defaultFont Default font for the nature name
     * @param redFont Font for the up arrow (increased stat)
     * @param blueFont Font for the down arrow (decreased stat)
     */
    private fun setNatureRichText(
        cell: Cell,
        natureName: String,
        increasedStat: String,
        decreasedStat: String,
        defaultFont: XSSFFont,
        redFont: XSSFFont,
        blueFont: XSSFFont,
    ) {
        // An empty name leaves the cell blank even when stat names are present.
        if (natureName.isEmpty()) {
            cell.setBlank()
            return
        }
        
        // If no stats are increased/decreased, it's a neutral nature
        if (increasedStat.isEmpty() && decreasedStat.isEmpty()) {
            // A neutral nature is written as one plain run with no colored fonts.
            val richText = XSSFRichTextString(natureName + " (Neutral)")
            cell.setCellValue(richText)
            return
        }
        
        // Build rich text with colored arrows
        val richText = XSSFRichTextString()
        
        // Add nature name in default color
        richText.append(natureName + " (", defaultFont)
        
        // Add up arrow and increased stat in red
        if (increasedStat.isNotEmpty()) {
            // The arrow and stat name share one red run; the name and brackets use the default
            // font, so "Adamant (↑ATK ↓SPA)" gets four colored segments.
            richText.append("↑$increasedStat", redFont)
        }
        
        // Add space if we have both stats
        if (increasedStat.isNotEmpty() && decreasedStat.isNotEmpty()) {
            // The separating space is added only when both stats are present, so a single stat
            // gives "Name (↑ATK)" with no stray space.
            richText.append(" ", defaultFont)
        }
        
        // Add down arrow and decreased stat in blue
        if (decreasedStat.isNotEmpty()) {
            richText.append("↓$decreasedStat", blueFont)
        }
        
        // Add closing parenthesis in default color
        richText.append(")", defaultFont)
        
        cell.setCellValue(richText)
    }
    
    /**
     * Get list of header names for enabled fields.
     */
    private fun getFilteredHeaders(): List<String> {
        return ExportRow.columnHeaders()
            .filter { PcExportConfig.isFieldEnabled(it) }
    }
    
    /**
     * Get list of values for enabled fields.
     */
    private fun getFilteredValues(row: ExportRow): List<Any?> {
        // Get all headers and values
        val allHeaders = ExportRow.columnHeaders()
        val allValues = row.toValues()
        
        // Zip headers with values and keep only enabled fields
        return allHeaders.zip(allValues)
            .filter { (header, _) -> PcExportConfig.isFieldEnabled(header) }
            .map { (_, value) -> value }
    }
}
