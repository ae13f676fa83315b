// Stand-in for the host: holds the feature renderers and the collector that feeds them; renders all features into a pass.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.SubmitNodeCollector;

public class FeatureRenderDispatcher {
    private final RenderTypeFeatureRenderer custom = new RenderTypeFeatureRenderer();
    private final TextFeatureRenderer text = new TextFeatureRenderer();
    private final SubmitNodeCollector collector = new SubmitNodeCollector(custom, text);

    public SubmitNodeCollector collector() { return collector; }

    public void renderAllFeatures(RenderPass pass) {
        custom.render(pass);
        text.render(pass);
    }

    public void endFrame() {
        custom.endFrame();
        text.endFrame();
    }
}
