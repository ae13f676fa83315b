/*
 * Hands each formatted text to TextProvenance together with the character sequence that
 * ClientLanguage.getVisualOrder produced from it.
 */
package dev.welvelin.mixin;

import dev.welvelin.client.TextProvenance;

import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLanguage.class)
public abstract class TranslationCaptureMixin {

    /**
     * Runs at return so the finished sequence is available to record. The returned value itself is
     * passed along unchanged.
     */
    @Inject(method = "getVisualOrder", at = @At("RETURN"))
    private void wigoSource(FormattedText source, CallbackInfoReturnable<FormattedCharSequence> result) {
        TextProvenance.remember(source, result.getReturnValue());
    }
}
