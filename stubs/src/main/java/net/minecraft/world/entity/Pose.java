// Stand-in for the host: an entity's body pose.
package net.minecraft.world.entity;

public enum Pose { STANDING, CROUCHING, SLEEPING, SWIMMING, FALL_FLYING }
