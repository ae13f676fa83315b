// Stand-in for the host: a render type resolved for drawing; draws staged vertices into a pass.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.systems.ScissorState;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Map;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

public record PreparedRenderType(String name, RenderPipeline pipeline, OitPipelineSet oitPipelineSet,
        GpuBufferSlice dynamicTransforms, ScissorState scissorState, Map<String, Identifier> textures) {
    public void drawFromBuffer(StagedVertexBuffer.ExecuteInfo info, RenderPass pass) {
        pass.setPipeline(pipeline);
        textures.forEach(pass::bindTexture);
        pass.drawIndexed(info.indexCount(), info.center());
    }
}
