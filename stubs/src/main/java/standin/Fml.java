// Stand-in for the host: the mod loading that Forge and NeoForge share (FML). It reads the mods' metadata
// (META-INF/mods.toml, META-INF/neoforge.mods.toml), finds the @Mod classes beside it the way FML's scan does,
// and constructs them; each loader's Host then posts its events.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Fml {
    /** The client resource reload listeners the mods added. */
    public static final List<PreparableReloadListener> RELOAD_LISTENERS = new CopyOnWriteArrayList<>();

    private Fml() {}

    /** What the hooks hand to Forge's or NeoForge's stand-in loader. */
    public interface Host {
        /** Loads the mods (their common part), or their client part. */
        void load(boolean client) throws Exception;

        default void start(boolean client) {
            try {
                load(client);
            } catch (Exception failure) {
                throw new IllegalStateException("Cannot start the mods" + (client ? "' clients" : ""), failure);
            }
        }

        void serverTicked(MinecraftServer server);
        void serverStopped();
        void playerLeft(ServerPlayer player);
        void clientJoined();
        void clientTicked();
        void clientLeft();

        default void resourcesReloaded(ResourceManager resources) {
            for (var listener : RELOAD_LISTENERS)
                if (listener instanceof ResourceManagerReloadListener reload) reload.onResourceManagerReload(resources);
        }
    }

    /** The loader the game plays when it is Forge or NeoForge, else null. */
    public static Host host() {
        return switch (Loader.name()) {
            case "forge" -> ForgeLoader.HOST;
            case "neoforge" -> NeoForgeLoader.HOST;
            default -> null;
        };
    }

    /** The physical side: the client, unless the stand-in game runs as a server (-Dstandin.side=SERVER). */
    public static boolean client() { return !"SERVER".equals(System.getProperty("standin.side", "CLIENT")); }

    /** A class annotated @Mod: its mod's id and the dists it is for (none: every dist). */
    record ModClass(String modId, String className, List<String> dists) {}

    /**
     * The classes annotated with {@code annotation} (a descriptor) beside each {@code metadata} file on the
     * class path, whose mod id that file lists under [[mods]]; the ids join the loaded mods.
     */
    static List<ModClass> modClasses(String metadata, String annotation) throws Exception {
        List<ModClass> found = new ArrayList<>();
        for (URL url : Collections.list(Fml.class.getClassLoader().getResources(metadata))) {
            Set<String> ids = modIds(url);
            Hooks.modIds.addAll(ids);
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) FileSystems.newFileSystem(uri, Map.of());
            Path root = Path.of(uri).getParent().getParent(); // META-INF/<file>
            try (var files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                    ModClass mod = annotated(Files.readAllBytes(file), annotation);
                    if (mod != null && ids.contains(mod.modId())) found.add(mod);
                }
            }
        }
        found.sort(Comparator.comparing(ModClass::className));
        return found;
    }

    private static Set<String> modIds(URL metadata) throws IOException {
        try (var in = new BufferedReader(new InputStreamReader(metadata.openStream(), StandardCharsets.UTF_8))) {
            return new HashSet<>(Agent.tomlValues(in, "mods", "modId"));
        }
    }

    /** The class's @Mod value and dists, read from its bytes without loading it (as FML's scan does); null if not annotated. */
    private static ModClass annotated(byte[] bytes, String annotation) {
        String[] modId = {null};
        List<String> dists = new ArrayList<>();
        var reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                return !descriptor.equals(annotation) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                    @Override public void visit(String name, Object value) {
                        if (name.equals("value")) modId[0] = (String) value;
                    }

                    @Override public AnnotationVisitor visitArray(String name) { return this; } // dist = {...}

                    @Override public void visitEnum(String name, String descriptor, String value) { dists.add(value); }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return modId[0] == null ? null : new ModClass(modId[0], reader.getClassName().replace('/', '.'), dists);
    }

    /** Constructs a mod class through its public constructor, passing what the loader offers for each parameter type. */
    static Object construct(String className, Map<Class<?>, Object> offered) throws ReflectiveOperationException {
        Constructor<?> constructor = Class.forName(className).getConstructors()[0];
        List<Object> arguments = new ArrayList<>();
        for (Class<?> type : constructor.getParameterTypes()) {
            if (!offered.containsKey(type)) throw new IllegalArgumentException(className + ": the loader offers no " + type.getName());
            arguments.add(offered.get(type));
        }
        return constructor.newInstance(arguments.toArray());
    }
}
