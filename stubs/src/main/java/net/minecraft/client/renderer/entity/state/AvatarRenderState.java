// Stand-in for the host: what is drawn of a player in a frame.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public boolean isSpectator;
}
