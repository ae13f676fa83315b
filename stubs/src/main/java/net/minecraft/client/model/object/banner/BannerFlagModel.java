// Stand-in for the host: a banner's flag model.
package net.minecraft.client.model.object.banner;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public class BannerFlagModel extends Model {
    public BannerFlagModel(ModelPart root) { super(root, RenderTypes::entityTranslucent); }
}
