// Stand-in for the host: why an entity is made.
package net.minecraft.world.entity;

public enum EntitySpawnReason { LOAD }
