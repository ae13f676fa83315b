/*
 * Wraps Forge's network dispatch so that the three wigo payload channels are handled inside a
 * NetworkSessions scope bound to the sending connection's peer; every other channel dispatches
 * unchanged.
 */
package dev.welvelin.platform.forge.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.welvelin.protocol.NetworkSessions;
import dev.welvelin.protocol.Wire;

import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.NetworkInstance;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = NetworkInstance.class, remap = false)
public abstract class ForgePayloadMixin {
	@WrapMethod(method = "dispatch", remap = false)
	private boolean wigoPayload(CustomPayloadEvent event, Operation<Boolean> original) {
		Identifier id = event.getChannel();
		if (!id.equals(Wire.State.TYPE.id())
			&& !id.equals(Wire.Activity.TYPE.id())
			&& !id.equals(Wire.Gui.TYPE.id())) {
			return original.call(event);
		}
		// Try-with-resources closes the scope whether dispatch returns or throws, so it ends with
		// this payload.
		try (NetworkSessions.Scope ignored = NetworkSessions.scope(
			NetworkSessions.peer(event.getSource().getConnection())
		)) {
			return original.call(event);
		}
	}
}
