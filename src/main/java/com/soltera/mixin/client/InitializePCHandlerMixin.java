/*
 * Forwards the store ID and box count from each client-side PC initialization packet to the shared
 * PcSyncTracker, after Cobblemon's own handler has run.
 */
package com.soltera.mixin.client;

import com.cobblemon.mod.common.client.net.storage.pc.InitializePCHandler;
import com.cobblemon.mod.common.net.messages.client.storage.pc.InitializePCPacket;
import com.soltera.sync.PcSyncTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap = false because the target is a Cobblemon class, so its names need no Minecraft remapping.
 */
@Mixin(value = InitializePCHandler.class, remap = false)
@Environment(EnvType.CLIENT)
public class InitializePCHandlerMixin {

    /**
     * TAIL places this after the handler's own work, but an early return from handle would skip
     * it.
     */
    @Inject(method = "handle", at = @At("TAIL"))
    private void pcexport$onInitializePC(InitializePCPacket packet, class_310 client, CallbackInfo ci) {
        PcSyncTracker.INSTANCE.onInitialize(packet.getStoreID(), packet.getBoxCount());
    }
}
