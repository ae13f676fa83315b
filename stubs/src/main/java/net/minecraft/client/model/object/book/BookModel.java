// Stand-in for the host: the enchanting table's book model.
package net.minecraft.client.model.object.book;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public class BookModel extends Model {
    public BookModel(ModelPart root) { super(root, RenderTypes::entityTranslucent); }
}
