/*
 * Mixin accessor that exposes the chat screen's private input edit box.
 */
package dev.welvelin.mixin;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChatScreen.class)
public interface ChatAccessor { @Accessor("input") EditBox wigoInput(); }
