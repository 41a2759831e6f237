// Stand-in for Cloth Config: the builder, its entry builders and the screen that they make. The
// stand-in client lists the screen's entries, sets their values, and saves or cancels it
// (standin.Game: "config", "set N VALUE", "save", "cancel").
package me.shedaniel.clothconfig2.api

import java.util.function.Consumer
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_437

class ConfigBuilder private constructor() {
    private var parent: class_437? = null
    private var title = class_2561.method_43470("")
    private var savingRunnable = Runnable {}
    private val categories = mutableListOf<ConfigCategory>()

    fun setParentScreen(parent: class_437?) = apply { this.parent = parent }

    fun setTitle(title: class_2561) = apply { this.title = title }

    fun setSavingRunnable(runnable: Runnable) = apply { savingRunnable = runnable }

    fun entryBuilder() = ConfigEntryBuilder()

    fun getOrCreateCategory(name: class_2561) =
        categories.find { it.name.string == name.string } ?: ConfigCategory(name).also(categories::add)

    fun build(): class_437 = ConfigScreen(title, parent, categories, savingRunnable)

    companion object {
        @JvmStatic fun create() = ConfigBuilder()
    }
}

class ConfigCategory(val name: class_2561) {
    val entries = mutableListOf<ConfigEntry<*>>()

    fun addEntry(entry: ConfigEntry<*>) = apply { entries.add(entry) }
}

class ConfigEntryBuilder {
    /**
     * Only the typed text true or false is taken here, while Cloth Config's toggle flips its value
     * on a click.
     */
    fun startBooleanToggle(label: class_2561, value: Boolean) = FieldBuilder(label, value) { it.toBooleanStrictOrNull() }

    /**
     * Text outside min..max is refused here, while Cloth Config's slider cannot be dragged past
     * its bounds.
     */
    fun startIntSlider(label: class_2561, value: Int, min: Int, max: Int) =
        FieldBuilder(label, value) { text -> text.toIntOrNull()?.takeIf { it in min..max } }

    fun startStrField(label: class_2561, value: String) = FieldBuilder(label, value) { it }
}

class FieldBuilder<T : Any>(private val label: class_2561, private val value: T, private val parse: (String) -> T?) {
    private var default = value
    private var tooltip = emptyList<class_2561>()
    private var saveConsumer = Consumer<T> {}

    fun setDefaultValue(default: T) = apply { this.default = default }

    fun setTooltip(vararg tooltip: class_2561) = apply { this.tooltip = tooltip.toList() }

    fun setSaveConsumer(consumer: Consumer<T>) = apply { saveConsumer = consumer }

    fun build() = ConfigEntry(label, value, default, tooltip, saveConsumer, parse)
}

class ConfigEntry<T : Any>(
    private val label: class_2561,
    private var value: T,
    private val default: T,
    private val tooltip: List<class_2561>,
    private val saveConsumer: Consumer<T>,
    private val parse: (String) -> T?,
) {
    /** false when the text is not a value that this entry takes */
    fun set(text: String): Boolean {
        value = parse(text) ?: return false
        return true
    }

    fun save() = saveConsumer.accept(value)

    override fun toString() =
        "${label.string}: $value (default $default)" + tooltip.joinToString("") { "\n      " + it.string }
}

class ConfigScreen(
    title: class_2561,
    private val parent: class_437?,
    private val categories: List<ConfigCategory>,
    private val savingRunnable: Runnable,
) : class_437(title) {
    private val entries get() = categories.flatMap { it.entries }

    /** The categories and their entries, numbered from 1 across the screen. */
    fun describe(): String {
        var number = 0
        return title.string + categories.joinToString("") { category ->
            "\n[${category.name.string}]" + category.entries.joinToString("") { "\n  ${++number}. $it" }
        }
    }

    fun set(number: Int, text: String): String {
        val entry = entries.getOrNull(number - 1) ?: return "No entry $number"
        return if (entry.set(text)) "$number. $entry" else "Not a value for entry $number: $text"
    }

    /** Each entry's save consumer, then the saving runnable; back to the parent screen. */
    fun save() {
        entries.forEach { it.save() }
        savingRunnable.run()
        method_25419()
    }

    override fun method_25419() = class_310.method_1551().method_1507(parent)
}
