// Stand-in for Fabric Loader's mod loading: finds each fabric.mod.json on the classpath, applies
// its mixin configs, creates its entrypoints as their language adapter says (a Kotlin object is
// its INSTANCE), then calls every "main" entrypoint and every "client" one.
package standin

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.ModInitializer

object ModLoader {
    /** Entrypoints by their key ("main", "client", "modmenu", ...), in load order. */
    val entrypoints = LinkedHashMap<String, MutableList<Any>>()

    fun load() {
        val loader = ModLoader::class.java.classLoader
        for (url in loader.getResources("fabric.mod.json")) {
            val mod = JsonParser.parseString(url.readText()).asJsonObject
            mod.getAsJsonArray("mixins")?.forEach { Mixins.apply(if (it.isJsonObject) it.asJsonObject["config"].asString else it.asString) }
            mod.getAsJsonObject("entrypoints")?.entrySet()?.forEach { (key, list) ->
                list.asJsonArray.forEach { entrypoints.getOrPut(key) { mutableListOf() }.add(create(it)) }
            }
        }
        entrypoints["main"]?.forEach { (it as ModInitializer).onInitialize() }
        entrypoints["client"]?.forEach { (it as ClientModInitializer).onInitializeClient() }
    }

    private fun create(entry: JsonElement): Any {
        val adapter = if (entry.isJsonObject) entry.asJsonObject["adapter"]?.asString ?: "default" else "default"
        val type = Class.forName(if (entry.isJsonObject) entry.asJsonObject["value"].asString else entry.asString)
        val kotlinObject = type.fields.find { it.name == "INSTANCE" && it.type == type }
        // Fabric's "Class::member" references are not handled here, because Class.forName gets the
        // whole string.
        return if (adapter == "kotlin" && kotlinObject != null) kotlinObject.get(null) else type.getConstructor().newInstance()
    }
}
