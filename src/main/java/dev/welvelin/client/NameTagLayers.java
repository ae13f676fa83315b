/*
 * Reroutes marked name-tag text onto depth-tested copies of its render pipelines and defers those
 * draws to a later pass. mark records a text content by identity and returns a copy nudged 0.02
 * along z. When begin later receives that same content it consumes the mark and sets the preparing
 * flag, which prepare and layer read until end restores the earlier flag. prepare gives the type a
 * cached derived pipeline and a "wigo_name_tag/" name prefix, and defer uses that prefix to queue
 * the draw for renderClassic. All state is static; endFrame clears it, apart from the pipeline
 * cache.
 */
package dev.welvelin.client;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.feature.TextFeatureRenderer;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/** Moves marked name texts onto depth-tested pipeline variants and draws them in a separate, later pass. */
public final class NameTagLayers {
    /**
     * Compared by reference, so only the exact content object passed to mark is matched.
     */
    private static final Set<TextFeatureRenderer.Content> marked =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * One derived pipeline per base pipeline, kept across frames so each is built once.
     */
    private static final Map<RenderPipeline, RenderPipeline> pipelines = new IdentityHashMap<>();
    private static final List<Draw> classic = new ArrayList<>();
    private static boolean preparing;

    public static TextFeatureRenderer.Submit mark(TextFeatureRenderer.Submit submit) {
        marked.add(submit.content());
        // The pose is copied before translating, which leaves the caller's matrix untouched.
        return new TextFeatureRenderer.Submit(new Matrix4f(submit.pose()).translate(0f, 0f, 0.02f),
                Font.DisplayMode.NORMAL, submit.lightCoords(), submit.content());
    }

    public static boolean begin(TextFeatureRenderer.Content content) {
        boolean previous = preparing;
        // remove makes each mark single-use; the returned previous flag lets nested begin/end
        // pairs restore the outer state.
        preparing = marked.remove(content);
        return previous;
    }

    public static void end(boolean previous) {
        preparing = previous;
    }

    public static int layer() {
        return preparing ? 1 : 0;
    }

    public static PreparedRenderType prepare(PreparedRenderType type) {
        if (!preparing) return type;
        var pipeline = pipelines.computeIfAbsent(type.pipeline(), base -> {
            Identifier id = base.getLocation();
            // E.g. a base pipeline "minecraft:text" maps to
            // "wigo:pipeline/name_tag/minecraft/text".
            return new NamePipeline(base, Identifier.fromNamespaceAndPath("wigo",
                    "pipeline/name_tag/" + id.getNamespace() + "/" + id.getPath()));
        });
        return new PreparedRenderType("wigo_name_tag/" + type.name(), pipeline, type.oitPipelineSet(),
                type.dynamicTransforms(), type.scissorState(), type.textures());
    }

    /**
     * false leaves the draw to the caller; true means it has been queued and the caller should
     * skip it.
     */
    public static boolean defer(PreparedRenderType type, StagedVertexBuffer.ExecuteInfo info) {
        if (!type.name().startsWith("wigo_name_tag/")) return false;
        classic.add(new Draw(type, info));
        return true;
    }

    public static void renderClassic(RenderPass pass) {
        // The finally block clears the queue even if a draw throws, so queued draws never carry
        // into another pass.
        try {
            for (Draw draw : classic) draw.type.drawFromBuffer(draw.info, pass);
        } finally {
            classic.clear();
        }
    }

    public static void endFrame() {
        marked.clear();
        classic.clear();
        preparing = false;
    }

    private record Draw(PreparedRenderType type, StagedVertexBuffer.ExecuteInfo info) {}

    private static final class NamePipeline extends RenderPipeline {
        NamePipeline(RenderPipeline base, Identifier id) {
            // Copies every base setting except depth-stencil, which becomes a
            // GREATER_THAN_OR_EQUAL comparison.
            super(id, base.getShaders(), base.getShaderDefines(), base.getBindGroupLayouts(),
                    base.getColorTargetStates().toArray(ColorTargetState[]::new),
                    new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false),
                    base.getPolygonMode(), base.isCull(), base.getVertexFormatBindings().toArray(VertexFormat[]::new),
                    base.getPrimitiveTopology(), base.pushConstantSize(), base.getSortKey());
        }
    }
}
