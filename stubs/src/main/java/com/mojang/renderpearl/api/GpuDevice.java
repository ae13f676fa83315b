// Stand-in for the host: the GPU device, which hands out the command encoder.
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.commands.CommandEncoder;

public final class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    public CommandEncoder createCommandEncoder() { return encoder; }
}
