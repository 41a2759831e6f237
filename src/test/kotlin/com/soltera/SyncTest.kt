/*
 * Checks PcSyncTracker in two ways: as fed by the PC packet handlers when /pc opens the PC, and
 * when called directly. A store counts as fully refreshed only once every box it expects has
 * arrived after its latest initialize. At that point the refresh generation grows by one and
 * listeners are notified.
 */
package com.soltera

import com.soltera.sync.PcSyncTracker
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Game

class SyncTest {
    @BeforeEach
    fun fresh() = TestGame.fresh()

    @Test
    fun `the mixins report the PC packets to the tracker`() {
        val generation = PcSyncTracker.refreshGeneration
        TestGame.type("/pc")
        val store = Game.client.field_1724!!.method_7334().id
        assertEquals(store, PcSyncTracker.lastOpenedStoreId)
        assertEquals(3, PcSyncTracker.getExpectedBoxCount(store))
        assertTrue((0..2).all { PcSyncTracker.isBoxSynced(store, it) })
        assertTrue(PcSyncTracker.isFullyRefreshed(store))
        assertEquals(generation + 1, PcSyncTracker.refreshGeneration)
    }

    @Test
    fun `a store is fully refreshed once as many boxes as it expects arrive after its initialize`() {
        val store = UUID.randomUUID()
        val refreshed = mutableListOf<UUID>()
        val listener: (UUID) -> Unit = { refreshed.add(it) }
        PcSyncTracker.addRefreshListener(listener)
        // A box that arrives before the initialize is forgotten once onInitialize(store, 2) runs,
        // as the next assertion shows.
        PcSyncTracker.onBoxSynced(store, 0)
        assertFalse(PcSyncTracker.isFullyRefreshed(store))
        PcSyncTracker.onInitialize(store, 2)
        assertFalse(PcSyncTracker.isBoxSynced(store, 0))
        PcSyncTracker.onBoxSynced(store, 1)
        // The repeated box 1 counts once, so the store is still missing a box. Box 0 then
        // completes the store, and the listener fires exactly once. A later initialize starts the
        // count over.
        PcSyncTracker.onBoxSynced(store, 1)
        assertFalse(PcSyncTracker.isFullyRefreshed(store))
        PcSyncTracker.onBoxSynced(store, 0)
        assertTrue(PcSyncTracker.isFullyRefreshed(store))
        assertEquals(listOf(store), refreshed)
        PcSyncTracker.onInitialize(store, 2)
        assertFalse(PcSyncTracker.isFullyRefreshed(store))
        PcSyncTracker.removeRefreshListener(listener)
    }
}
