// Stand-in for Minecraft's key bindings: KeyBinding (class_304) and InputUtil (class_3675). The
// stand-in client presses a binding when a key with its code is typed (standin.Game, "key F9").
package net.minecraft

class class_304(val translationKey: String, type: class_3675.class_307, val code: Int, category: String) {
    private var timesPressed = 0

    fun press() {
        timesPressed++
    }

    val pending: Boolean get() = timesPressed > 0

    /** wasPressed: takes one press */
    fun method_1436(): Boolean {
        if (timesPressed == 0) return false
        timesPressed--
        return true
    }
}

class class_3675 {
    /** InputUtil.Type */
    enum class class_307 {
        /** KEYSYM, a keyboard key */
        field_1668,
    }
}
