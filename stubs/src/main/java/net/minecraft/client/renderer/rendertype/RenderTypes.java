// Stand-in for the host: the built-in render types.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType TEXT = plain("text", RenderPipelines.TEXT);
    private static final RenderType TEXT_SEE_THROUGH = plain("text_see_through", RenderPipelines.TEXT_SEE_THROUGH);

    private RenderTypes() {}

    private static RenderType plain(String name, RenderPipeline pipeline) {
        return RenderType.create(name, RenderSetup.builder(pipeline).createRenderSetup());
    }

    /**
     * Each call makes a new render type, unlike the game, which caches one per texture.
     */
    public static RenderType entityTranslucent(Identifier texture) {
        return RenderType.create("entity_translucent", RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT)
                .withTexture("Sampler0", texture).createRenderSetup());
    }

    public static RenderType text(boolean seeThrough) { return seeThrough ? TEXT_SEE_THROUGH : TEXT; }
}
