/*
 * Checks what the two entrypoints did when the game started once for all tests. The main
 * entrypoint logs that the mod loaded. The client entrypoint loads the config, then registers one
 * key, one command callback and one end-of-tick listener.
 */
package com.soltera

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.ModLoader

class StartTest {
    @BeforeEach
    fun fresh() = TestGame.fresh()

    @Test
    fun `the main entrypoint logs that the mod is loaded`() {
        assertSame(CobblemonSolteRa, ModLoader.entrypoints.getValue("main").single())
        assertTrue("Cobblemon PC Export mod loaded" in TestGame.output())
    }

    @Test
    fun `the client entrypoint loads the config, then registers the key, the command and the tick handler`() {
        assertSame(CobblemonSolteRaClient, ModLoader.entrypoints.getValue("client").single())
        // TestGame wrote 3 to the config file before the start and set the timeout to 10 only
        // afterwards, so 3 here shows that the client entrypoint loaded the file at startup.
        assertEquals(3, TestGame.timeoutAtStart)
        val key = KeyBindingHelper.keyBindings.single()
        assertEquals("key.pcexport.export" to 298, key.translationKey to key.code)
        assertEquals(1, ClientCommandRegistrationCallback.EVENT.listeners.size)
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners.size)
        assertTrue("Client initialization complete" in TestGame.output())
    }
}
