/*
 * Exposes the connection field of server packet listeners through a generated getter, giving other
 * code the underlying Connection.
 */
package dev.welvelin.mixin;

import net.minecraft.network.Connection;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerCommonPacketListenerImpl.class)
public interface ServerConnectionAccessor {

    @Accessor("connection")
    Connection wigoConnection();
}
