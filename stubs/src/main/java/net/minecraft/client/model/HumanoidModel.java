// Stand-in for the host: the humanoid model; only its arm poses are used.
package net.minecraft.client.model;

public class HumanoidModel {
    public enum ArmPose { EMPTY, ITEM }
}
