// Stand-in for the host: the built-in render pipelines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline GUI = of("gui", "gui", DefaultVertexFormat.POSITION_COLOR, CompareOp.ALWAYS_PASS);
    public static final RenderPipeline GUI_TEXTURED = of("gui_textured", "position_tex_color",
            DefaultVertexFormat.POSITION_TEX_COLOR, CompareOp.ALWAYS_PASS);
    public static final RenderPipeline TEXT = of("text", "rendertype_text",
            DefaultVertexFormat.POSITION_TEX_COLOR, CompareOp.GREATER_THAN_OR_EQUAL);
    public static final RenderPipeline TEXT_SEE_THROUGH = of("text_see_through", "rendertype_text_see_through",
            DefaultVertexFormat.POSITION_TEX_COLOR, CompareOp.ALWAYS_PASS);
    public static final RenderPipeline ENTITY_TRANSLUCENT = of("entity_translucent", "entity",
            DefaultVertexFormat.NEW_ENTITY, CompareOp.GREATER_THAN_OR_EQUAL);

    private RenderPipelines() {}

    private static RenderPipeline of(String name, String shader, VertexFormat format, CompareOp depthTest) {
        return RenderPipeline.builder().withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .withBindGroupLayout(BindGroupLayouts.GLOBALS).withBindGroupLayout(BindGroupLayouts.PROJECTION)
                .withVertexShader("core/" + shader).withFragmentShader(Identifier.withDefaultNamespace("core/" + shader))
                .withVertexBinding(0, format).withPrimitiveTopology(PrimitiveTopology.QUADS)
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .withDepthStencilState(new DepthStencilState(depthTest, false)).build();
    }
}
