// Stand-in for Cobblemon's PC screen: the PC it shows and its storage widget, whose box field is
// the 0-based box on screen (set by the stand-in client's "box N").
package com.cobblemon.mod.common.client.gui.pc

import com.cobblemon.mod.common.client.storage.ClientPC
import net.minecraft.class_2561
import net.minecraft.class_437

class StorageWidget {
    var box = 0
}

class PCGUI(val pc: ClientPC) : class_437(class_2561.method_43470("PC")) {
    val storageWidget = StorageWidget()

    /** Closes the screen; unlink tells the server that the player left the PC. */
    fun closeNormally(unlink: Boolean) = method_25419()
}
