// Stand-in for the host: what is drawn of an armor stand in a frame.
package net.minecraft.client.renderer.entity.state;

public class ArmorStandRenderState extends HumanoidRenderState {
    public boolean showBasePlate = true, showArms;
}
