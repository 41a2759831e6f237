/*
 * Keeps the client's export settings as mutable properties on a singleton, reads and writes them
 * as one flat JSON file in the loader's config directory, and builds a settings screen whose
 * entries write back into the same properties. Until load() runs, readers see the in-code
 * defaults. The screen's saving runnable calls save(), so confirmed screen edits reach disk
 * through the same path as a direct save. Per-header export toggles use header strings whose known
 * set and default on/off state come from ExportRow.fieldDefaults().
 */
package com.soltera.config

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.soltera.export.ExportRow
import java.nio.file.Files
import me.shedaniel.clothconfig2.api.ConfigBuilder
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2561
import net.minecraft.class_437
import org.slf4j.LoggerFactory

// Client config held in one object, persisted as JSON and editable through a cloth-config screen.
@Environment(EnvType.CLIENT)
object PcExportConfig {
    private val logger = LoggerFactory.getLogger("pcexport")
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Resolved once, when the object is first initialized, to pcexport.json inside Fabric's config
     * directory; both save() and load() use only this path.
     */
    private val configFile = FabricLoader.getInstance().configDir.resolve("pcexport.json")

    // --- General ---
    var openFolderAfterExport = true
    var forceRefreshBeforeExport = false
    var exportAsync = true
    /**
     * The screen slider limits this to 3..30, but load() takes any integer stored in the file, so
     * values outside that range can still reach callers.
     */
    var syncTimeoutSeconds = 10
    var debugLogging = false
    var disableExportLimits = false

    // --- Workbook ---
    var sheetNameFormat = "PC Box %02d"
    var includeHeaderStyling = true
    var autoSizeColumns = true
    /**
     * The screen slider limits this to 48..256; load() does not apply that limit.
     */
    var imageSize = 96
    /**
     * The screen slider limits this to 40..200; load() does not apply that limit.
     */
    var rowHeight = 80
    var dateFormat = "yyyy-MM-dd HH:mm:ss"
    var includeImages = true
    var shinyHighlightColor = "#FFD700"

    // --- Exported Fields (per-header toggles, seeded from defaults) ---
    var exportFields: MutableMap<String, Boolean> = ExportRow.fieldDefaults().toMutableMap()

    /**
     * Looks the header up in the stored toggles, then in the defaults, then returns false. A
     * header missing from both maps, such as a misspelled one, reports false.
     */
    fun isFieldEnabled(header: String): Boolean =
        exportFields.getOrDefault(header, ExportRow.fieldDefaults()[header] ?: false)

    /**
     * Writes every property as a pretty-printed JSON object and replaces the file's whole
     * contents. Any exception is logged and swallowed, so callers cannot tell whether the write
     * succeeded.
     */
    fun save() {
        try {
            val json = JsonObject().apply {
                addProperty("openFolderAfterExport", openFolderAfterExport)
                addProperty("forceRefreshBeforeExport", forceRefreshBeforeExport)
                addProperty("exportAsync", exportAsync)
                addProperty("syncTimeoutSeconds", syncTimeoutSeconds)
                addProperty("debugLogging", debugLogging)
                addProperty("disableExportLimits", disableExportLimits)
                addProperty("sheetNameFormat", sheetNameFormat)
                addProperty("includeHeaderStyling", includeHeaderStyling)
                addProperty("autoSizeColumns", autoSizeColumns)
                addProperty("imageSize", imageSize)
                addProperty("rowHeight", rowHeight)
                addProperty("dateFormat", dateFormat)
                addProperty("includeImages", includeImages)
                addProperty("shinyHighlightColor", shinyHighlightColor)
                // Writes exportFields as a nested object with one boolean per key currently in the
                // map. The keys are not filtered against the defaults here.
                add("exportFields", JsonObject().apply {
                    exportFields.forEach { (k, v) -> addProperty(k, v) }
                })
            }
            Files.writeString(configFile, gson.toJson(json))
            logger.debug("[PC Export] Config saved to {}", configFile)
        } catch (e: Exception) {
            logger.error("[PC Export] Failed to save config", e)
        }
    }

    /**
     * A missing file leaves every property at its current value. Each key is optional: a key
     * absent from the JSON falls through the elvis and keeps the value already held.
     */
    fun load() {
        try {
            if (!Files.exists(configFile)) {
                logger.debug("[PC Export] No config file found, using defaults")
                return
            }
            // If the root is not a JSON object, asJsonObject throws and the catch block logs it,
            // leaving every property unchanged.
            val json = JsonParser.parseString(Files.readString(configFile)).asJsonObject
            // Assignments run in order. If a value has the wrong type, such as a string or JSON
            // null where a boolean is expected, the as* accessor throws. Properties assigned
            // before that key keep their new values, and later ones keep their old values.
            openFolderAfterExport = json.get("openFolderAfterExport")?.asBoolean ?: openFolderAfterExport
            forceRefreshBeforeExport = json.get("forceRefreshBeforeExport")?.asBoolean ?: forceRefreshBeforeExport
            exportAsync = json.get("exportAsync")?.asBoolean ?: exportAsync
            syncTimeoutSeconds = json.get("syncTimeoutSeconds")?.asInt ?: syncTimeoutSeconds
            debugLogging = json.get("debugLogging")?.asBoolean ?: debugLogging
            disableExportLimits = json.get("disableExportLimits")?.asBoolean ?: disableExportLimits
            sheetNameFormat = json.get("sheetNameFormat")?.asString ?: sheetNameFormat
            includeHeaderStyling = json.get("includeHeaderStyling")?.asBoolean ?: includeHeaderStyling
            autoSizeColumns = json.get("autoSizeColumns")?.asBoolean ?: autoSizeColumns
            imageSize = json.get("imageSize")?.asInt ?: imageSize
            rowHeight = json.get("rowHeight")?.asInt ?: rowHeight
            dateFormat = json.get("dateFormat")?.asString ?: dateFormat
            includeImages = json.get("includeImages")?.asBoolean ?: includeImages
            shinyHighlightColor = json.get("shinyHighlightColor")?.asString ?: shinyHighlightColor
            // The map is rebuilt only when the file has an exportFields object; otherwise the
            // current map stays as it is.
            json.getAsJsonObject("exportFields")?.let { fields ->
                val defaults = ExportRow.fieldDefaults()
                // Starting from fresh defaults means a header missing from the file gets its
                // default, not a stale value from an earlier load.
                exportFields = defaults.toMutableMap()
                // Keys unknown to the defaults are dropped. For example, {"Foo": true} is ignored
                // when "Foo" is not a default header, so old header names do not come back on the
                // next save.
                fields.entrySet().forEach { (k, v) ->
                    if (defaults.containsKey(k)) exportFields[k] = v.asBoolean
                }
            }
            logger.debug("[PC Export] Config loaded from {}", configFile)
        } catch (e: Exception) {
            logger.error("[PC Export] Failed to load config, using defaults", e)
        }
    }

    /**
     * Builds a three-category cloth-config screen whose entries start from the current property
     * values. The parent screen is passed to the builder, and saving runs save() after the entries
     * have delivered their values.
     */
    fun createConfigScreen(parent: class_437?): class_437 {
        val builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(class_2561.method_43471("config.pcexport.title"))
            .setSavingRunnable { save() }

        val entryBuilder = builder.entryBuilder()
        builder.getOrCreateCategory(class_2561.method_43471("config.pcexport.category.general"))
            .apply {
                addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("config.pcexport.open_folder_after_export"), openFolderAfterExport)
                    .setDefaultValue(true).setSaveConsumer { openFolderAfterExport = it }.build())
                addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("config.pcexport.force_refresh"), forceRefreshBeforeExport)
                    .setDefaultValue(false).setSaveConsumer { forceRefreshBeforeExport = it }.build())
                addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("config.pcexport.export_async"), exportAsync)
                    .setDefaultValue(true).setSaveConsumer { exportAsync = it }.build())
                // The default shown here (10) matches the field's initializer, so resetting on the
                // screen gives the same value as a fresh install.
                addEntry(entryBuilder.startIntSlider(class_2561.method_43471("config.pcexport.sync_timeout"), syncTimeoutSeconds, 3, 30)
                    .setDefaultValue(10).setSaveConsumer { syncTimeoutSeconds = it }.build())
                addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("config.pcexport.debug_logging"), debugLogging)
                    .setDefaultValue(false).setSaveConsumer { debugLogging = it }.build())
                addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("config.pcexport.disable_export_limits"), disableExportLimits)
                    .setDefaultValue(false)
                    .setTooltip(class_2561.method_43471("config.pcexport.disable_export_limits.tooltip"))
                    .setSaveConsumer { disableExportLimits = it }.build())
            }

        builder.getOrCreateCategory(class_2561.method_43471("config.pcexport.category.workbook")).apply {
            addEntry(entryBuilder.startStrField(class_2561.method_43471("config.pcexport.sheet_name_format"), sheetNameFormat)
                .setDefaultValue("PC Box %02d").setSaveConsumer { sheetNameFormat = it }.build())
            addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("config.pcexport.include_header_styling"), includeHeaderStyling)
                .setDefaultValue(true).setSaveConsumer { includeHeaderStyling = it }.build())
            addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("config.pcexport.auto_size_columns"), autoSizeColumns)
                .setDefaultValue(true).setSaveConsumer { autoSizeColumns = it }.build())
            addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("config.pcexport.col.images"), includeImages)
                .setDefaultValue(true).setSaveConsumer { includeImages = it }.build())
            addEntry(entryBuilder.startIntSlider(class_2561.method_43471("config.pcexport.image_size"), imageSize, 48, 256)
                .setDefaultValue(96).setSaveConsumer { imageSize = it }.build())
            addEntry(entryBuilder.startIntSlider(class_2561.method_43471("config.pcexport.row_height"), rowHeight, 40, 200)
                .setDefaultValue(80).setSaveConsumer { rowHeight = it }.build())
            addEntry(entryBuilder.startStrField(class_2561.method_43471("config.pcexport.date_format"), dateFormat)
                .setDefaultValue("yyyy-MM-dd HH:mm:ss").setSaveConsumer { dateFormat = it }.build())
            addEntry(entryBuilder.startStrField(class_2561.method_43471("config.pcexport.shiny_highlight_color"), shinyHighlightColor)
                .setDefaultValue("#FFD700").setSaveConsumer { shinyHighlightColor = it }.build())
        }

        builder.getOrCreateCategory(class_2561.method_43471("config.pcexport.category.exported_fields")).apply {
            val defaults = ExportRow.fieldDefaults()
            // Entries come from the defaults, not from exportFields, so only known headers get a
            // toggle. Each one is labelled with the header string itself rather than a
            // config.pcexport translation key.
            defaults.forEach { (header, defaultOn) ->
                val current = exportFields.getOrDefault(header, defaultOn)
                addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470(header), current)
                    .setDefaultValue(defaultOn).setSaveConsumer { exportFields[header] = it }.build())
            }
        }

        // The built screen is returned to the caller to open; the object keeps no reference to it.
        return builder.build()
    }
}
