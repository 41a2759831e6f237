// Stand-in for Minecraft's Text (class_2561), Identifier (class_2960) and its language table: a
// translatable text reads the lang files on the classpath (assets/*/lang/en_us.json), and an
// unknown key reads as the key itself.
package net.minecraft

import com.google.gson.JsonParser
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

class class_2561 private constructor(private val literal: String?, private val key: String?) {
    val string: String get() = literal ?: Language.translations[key] ?: key!!

    companion object {
        /** literal */
        @JvmStatic fun method_43470(text: String) = class_2561(text, null)

        /** translatable */
        @JvmStatic fun method_43471(key: String) = class_2561(null, key)
    }
}

data class class_2960(val namespace: String, val path: String) {
    /** getPath */
    fun method_12832(): String = path

    override fun toString() = "$namespace:$path"

    companion object {
        /**
         * This stub checks no characters, unlike Minecraft's Identifier, which throws on
         * characters such as upper-case letters or spaces.
         */
        fun of(id: String) = class_2960(id.substringBefore(':', "minecraft"), id.substringAfter(':'))
    }
}

internal object Language {
    val translations: Map<String, String> by lazy {
        val table = HashMap<String, String>()
        for (url in Language::class.java.classLoader.getResources("assets")) {
            val root: Path = if (url.protocol == "jar") {
                FileSystems.newFileSystem(url.toURI(), emptyMap<String, Any>()).getPath("assets")
            } else {
                Paths.get(url.toURI())
            }
            Files.list(root).use { namespaces ->
                namespaces.map { it.resolve("lang/en_us.json") }.filter(Files::exists).forEach { file ->
                    JsonParser.parseString(Files.readString(file)).asJsonObject.entrySet()
                        .forEach { (key, value) -> table[key] = value.asString }
                }
            }
        }
        table
    }
}
