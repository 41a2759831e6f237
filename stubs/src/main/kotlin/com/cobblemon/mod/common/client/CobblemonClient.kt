// Stand-in for Cobblemon's client: the PC stores that the client has been sent, by store id.
package com.cobblemon.mod.common.client

import com.cobblemon.mod.common.client.storage.ClientPC
import java.util.UUID

object CobblemonClient {
    val storage = ClientStorageManager()
}

class ClientStorageManager {
    val pcStores = HashMap<UUID, ClientPC>()
}
