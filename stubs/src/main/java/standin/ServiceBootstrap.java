// Stand-in for the host: tells Mixin which service the stand-in loader uses.
package standin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class ServiceBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "standin"; }
    @Override public String getServiceClassName() { return MixinService.class.getName(); }
    @Override public void bootstrap() {}
}
