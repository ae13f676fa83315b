// Stand-in for the host: the client's resources, served from the class path's assets/<namespace>/<path>.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

import standin.Hooks;

public class ResourceManager {
    /** Every class path entry's copy, lowest priority first. */
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> stack = new ArrayList<>();
        try {
            String path = "assets/" + id.getNamespace() + "/" + id.getPath();
            for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources(path))) stack.add(new Resource(url));
        } catch (IOException _) {
            // Unreadable class path: no resources.
        }
        Collections.reverse(stack);
        return stack;
    }

    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    /** The loaded mods' ids, "minecraft" included. */
    public Set<String> getNamespaces() { return Hooks.modIds(); }
}
