package com.soltera

import com.cobblemon.mod.common.client.CobblemonClient
import com.soltera.config.PcExportConfig
import com.soltera.sync.PcSyncTracker
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import standin.Game

/**
 * The stand-in client with the mod loaded from its fabric.mod.json, started once for all tests in
 * a fresh game folder, serving the sample PC. What it prints (chat and logs) is kept for the tests.
 */
object TestGame {
    /**
     * The object starts only once, so one temporary folder serves the whole run.
     */
    val gameDir: Path = Files.createTempDirectory("pcexport-game")
    /**
     * This path is resolved against the test's working directory.
     */
    val samplePc: Path = Path.of("../stubs/sample-pc.json").toAbsolutePath()
    private val printed = ByteArrayOutputStream()
    val configFile: Path = gameDir.resolve("config/pcexport.json")
    private val defaults = gameDir.resolve("defaults.json")

    /** The sync timeout right after the start, from the config file written before it. */
    val timeoutAtStart: Int

    init {
        // The streams are teed before Game.start so startup logs are kept too. StartTest reads
        // those logs.
        System.setOut(tee(System.out))
        System.setErr(tee(System.err))
        Files.createDirectories(configFile.parent)
        // Written before the start, so timeoutAtStart shows the file was loaded.
        Files.writeString(configFile, """{ "syncTimeoutSeconds": 3 }""")
        Game.start(gameDir, "Tester", samplePc)
        timeoutAtStart = PcExportConfig.syncTimeoutSeconds
        // The tests then share 10 as their default timeout, saved and copied to defaults.json.
        PcExportConfig.syncTimeoutSeconds = 10
        PcExportConfig.save()
        Files.copy(configFile, defaults)
    }

    private fun tee(original: PrintStream) = PrintStream(object : OutputStream() {
        override fun write(b: Int) {
            original.write(b)
            // Several threads write the output, so the buffer is shared under one lock.
            synchronized(printed) { printed.write(b) }
        }
    }, true, Charsets.UTF_8)

    fun output(): String = synchronized(printed) { printed.toString(Charsets.UTF_8) }

    /** As just after joining a world: default settings, no screen, no PC sent yet, no exports. */
    fun fresh() {
        // Restoring the file and loading it undoes any setting a test changed.
        Files.copy(defaults, configFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING)
        PcExportConfig.load()
        Game.client.field_1755 = null
        CobblemonClient.storage.pcStores.clear()
        PcSyncTracker.reset()
        Game.server.pcFile = samplePc
        // Deleting the export folder makes exported() list only this test's files.
        gameDir.resolve("pcexport").toFile().deleteRecursively()
    }

    /** Types each line as the player would and waits for the game to settle; returns what it printed. */
    fun type(vararg lines: String): String {
        // Only text printed after this point is returned, so earlier output never matches.
        val start = output().length
        lines.forEach {
            Game.type(it)
            // Each line settles before the next one, so later lines see the effects of earlier
            // ones.
            Game.settle()
        }
        return output().substring(start)
    }

    fun exported(): List<String> =
        gameDir.resolve("pcexport").toFile().walk().filter { it.isFile }.map { it.name }.toList()

    fun workbook(name: String): XSSFWorkbook =
        gameDir.resolve("pcexport").toFile().walk().single { it.name == name }.inputStream().use(::XSSFWorkbook)
}
