/*
 * Reports each box delivered by a client-side SetPCBox packet to PcSyncTracker, by store ID and
 * box number, after Cobblemon's handler has applied it.
 */
package com.soltera.mixin.client;

import com.cobblemon.mod.common.client.net.storage.pc.SetPCBoxHandler;
import com.cobblemon.mod.common.net.messages.client.storage.pc.SetPCBoxPacket;
import com.soltera.sync.PcSyncTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SetPCBoxHandler.class, remap = false)
@Environment(EnvType.CLIENT)
public class SetPCBoxHandlerMixin {

    @Inject(method = "handle", at = @At("TAIL"))
    private void pcexport$onSetPCBox(SetPCBoxPacket packet, class_310 client, CallbackInfo ci) {
        // Keys the report by the same store ID that the initialize hook sends, so both reports
        // refer to the same PC store.
        PcSyncTracker.INSTANCE.onBoxSynced(packet.getStoreID(), packet.getBoxNumber());
    }
}
