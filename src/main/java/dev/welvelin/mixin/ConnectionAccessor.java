/*
 * Mixin accessor that exposes the Netty Channel held privately by a Connection.
 */
package dev.welvelin.mixin;

import io.netty.channel.Channel;

import net.minecraft.network.Connection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Connection.class) public interface ConnectionAccessor { @Accessor("channel") Channel wigoChannel(); }
