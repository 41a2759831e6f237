// Stand-in for Minecraft's items: Item (class_1792), ItemStack (class_1799), Items (class_1802) and
// the item registry (Registries.ITEM, class_7923.field_41178). The registered items are air and
// every item that a lang file on the classpath names ("item.<namespace>.<path>").
package net.minecraft

class class_1792(val id: class_2960) {
    /** getDefaultStack */
    fun method_7854() = class_1799(this)
}

/**
 * A stack here has no count, so only air is empty; Minecraft also treats a stack of count zero as
 * empty.
 */
class class_1799(private val item: class_1792) {
    /** isEmpty */
    fun method_7960() = item == class_1802.field_8162

    /** getItem */
    fun method_7909() = item

    /** getName */
    fun method_7964() = class_2561.method_43471("item.${item.id.namespace}.${item.id.path}")
}

object class_1802 {
    /** AIR */
    @JvmField val field_8162 = class_1792(class_2960("minecraft", "air"))
}

class ItemRegistry internal constructor() {
    private val items: Map<class_2960, class_1792> by lazy {
        Language.translations.keys.filter { it.startsWith("item.") && it.count { c -> c == '.' } == 2 }
            .map { key -> class_2960(key.split('.')[1], key.split('.')[2]) }
            .associateWith(::class_1792) + (class_1802.field_8162.id to class_1802.field_8162)
    }

    /** getId */
    fun method_10221(item: class_1792): class_2960 = item.id

    /** get: air for an id that no item has */
    fun method_10223(id: class_2960): class_1792 = items[id] ?: class_1802.field_8162
}

object class_7923 {
    /** ITEM */
    @JvmField val field_41178 = ItemRegistry()
}
