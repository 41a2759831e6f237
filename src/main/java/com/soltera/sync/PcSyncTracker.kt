package com.soltera.sync

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object PcSyncTracker {
    private val logger = LoggerFactory.getLogger("pcexport-sync")
    private val expectedBoxCounts = ConcurrentHashMap<UUID, Int>()
    private val syncedBoxNumbers = ConcurrentHashMap<UUID, MutableSet<Int>>()
    private val lastInitializeTime = ConcurrentHashMap<UUID, Long>()
    private val lastFullRefreshTime = ConcurrentHashMap<UUID, Long>()
    @Volatile
    var lastOpenedStoreId: UUID? = null
        private set
    // Incremented on every store initialize and on reset.
    private val _refreshGeneration = AtomicLong(0)
    val refreshGeneration: Long get() = _refreshGeneration.get()

    /**
     * Called when a PC store is initialized.
     * Record the expected box count and which boxes have arrived.
     */
    fun onInitialize(storeId: UUID, boxCount: Int) {
        logger.debug("[PcSyncTracker] Initialize: storeId={}, boxCount={}", storeId, boxCount)
        expectedBoxCounts[storeId] = boxCount
        // A re-initialize starts a fresh set, so boxes synced before it no longer count toward
        // completion.
        syncedBoxNumbers[storeId] = ConcurrentHashMap.newKeySet()
        lastInitializeTime[storeId] = System.currentTimeMillis()
        lastOpenedStoreId = storeId
        _refreshGeneration.incrementAndGet()
    }

    /**
     * Called when a PC box is initialized.
     * Record that this specific box's slot data has arrived.
     */
    fun onBoxSynced(storeId: UUID, boxNumber: Int) {
        logger.debug("[PcSyncTracker] Box synced: storeId={}, box={}", storeId, boxNumber)
        // A box can arrive before its store's initialize; it is still recorded, but completion is
        // only judged once a count is known.
        val synced = syncedBoxNumbers.getOrPut(storeId) { ConcurrentHashMap.newKeySet() }
        synced.add(boxNumber)

        val expected = expectedBoxCounts[storeId]
        // Compares counts, not box numbers: with 30 expected boxes, the listeners fire on reaching
        // 30 distinct boxes and again for every further box synced past that.
        if (expected != null && synced.size >= expected) {
            lastFullRefreshTime[storeId] = System.currentTimeMillis()
            logger.debug("[PcSyncTracker] Full refresh complete for storeId={} ({} boxes)", storeId, synced.size)
            notifyListeners(storeId)
        }
    }

    /** Whether all expected boxes have been synced for a given store. */
    fun isFullyRefreshed(storeId: UUID): Boolean {
        val expected = expectedBoxCounts[storeId] ?: return false
        val synced = syncedBoxNumbers[storeId] ?: return false
        // Compares counts only, so it is true for any number of distinct boxes at or above the
        // expected count.
        return synced.size >= expected
    }

    /** Whether a specific box has been synced. */
    fun isBoxSynced(storeId: UUID, boxNumber: Int): Boolean {
        return syncedBoxNumbers[storeId]?.contains(boxNumber) == true
    }

    /** Expected box count for a store (set during initialize). */
    fun getExpectedBoxCount(storeId: UUID): Int? = expectedBoxCounts[storeId]

    /** Timestamp of last full refresh completion for a store. */
    fun getLastFullRefreshTime(storeId: UUID): Long? = lastFullRefreshTime[storeId]

    // Listener support for refresh completion notifications
    private val refreshListeners = mutableListOf<(UUID) -> Unit>()

    fun addRefreshListener(listener: (UUID) -> Unit) {
        synchronized(refreshListeners) { refreshListeners.add(listener) }
    }

    fun removeRefreshListener(listener: (UUID) -> Unit) {
        synchronized(refreshListeners) { refreshListeners.remove(listener) }
    }

    /**
     * Listeners run on the syncing thread while holding the list lock; a listener that adds or
     * removes a listener on another thread will wait until notification finishes.
     */
    private fun notifyListeners(storeId: UUID) {
        synchronized(refreshListeners) {
            refreshListeners.forEach { it(storeId) }
        }
    }

    /** Reset all state. */
    fun reset() {
        expectedBoxCounts.clear()
        syncedBoxNumbers.clear()
        lastInitializeTime.clear()
        lastFullRefreshTime.clear()
        lastOpenedStoreId = null
        // The generation is bumped instead of cleared, so it keeps rising across resets and a
        // stale reader never sees an old value again.
        _refreshGeneration.incrementAndGet()
    }
}
