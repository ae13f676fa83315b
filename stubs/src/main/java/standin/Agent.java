// Stand-in for the host: the loader's java agent, which applies the mods' mixins to the stand-in classes.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Agent {
    private static final List<String> HOST = List.of(
            "net/minecraft/", "com/mojang/", "net/fabricmc/", "net/minecraftforge/", "net/neoforged/");
    private static final List<String> MIXIN_PACKAGES = new ArrayList<>();

    private Agent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (String config : mixinConfigs(Loader.name())) {
            Mixins.addConfiguration(config);
        }
        for (var config : Mixins.getConfigs()) MIXIN_PACKAGES.add(config.getConfig().getMixinPackage().replace('.', '/'));
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // The stand-in game is a client with its integrated server, so "client" mixins apply too.
        MixinEnvironment.getDefaultEnvironment()
                .setSide(MixinEnvironment.Side.valueOf(System.getProperty("standin.side", "CLIENT")));
        MixinExtrasBootstrap.init();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || !isHost(name) && !isMixin(name)) return null;
                try {
                    String dotted = name.replace('/', '.');
                    return MixinService.transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    // The JVM ignores a transformer that throws: say so loudly.
                    System.err.println("[standin] mixin transform failed for " + name);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    /** Accessor mixins load as classes: their static invokers get their bodies then. */
    static boolean isMixin(String name) {
        for (String prefix : MIXIN_PACKAGES) if (name.startsWith(prefix)) return true;
        return false;
    }

    static boolean isHost(String name) {
        if (name.startsWith("net/neoforged/bus/")) return false; // the real event bus library
        for (String prefix : HOST) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    /** The mixin configs that the given loader's metadata files on the class path name, each once. */
    static Collection<String> mixinConfigs(String loader) throws IOException {
        Collection<String> configs = new LinkedHashSet<>();
        if (loader.equals("fabric")) {
            for (JsonObject mod : fabricMods()) fabricConfigs(mod, configs);
            return configs;
        }
        String file = switch (loader) {
            case "forge" -> "META-INF/MANIFEST.MF";
            case "neoforge" -> "META-INF/neoforge.mods.toml";
            default -> throw new IllegalArgumentException("unknown loader: " + loader);
        };
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(file))) {
            try (InputStream stream = url.openStream()) {
                if (loader.equals("forge")) forgeConfigs(stream, configs);
                else configs.addAll(tomlValues(new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)), "mixins", "config"));
            }
        }
        return configs;
    }

    /** The fabric.mod.json files on the class path. */
    static List<JsonObject> fabricMods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(in).getAsJsonObject());
            }
        }
        return mods;
    }

    /** Forge takes a mod's mixin configs from its jar manifest's MixinConfigs attribute. */
    private static void forgeConfigs(InputStream in, Collection<String> configs) throws IOException {
        String names = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
        if (names != null) for (String name : names.split(",")) configs.add(name.trim());
    }

    private static void fabricConfigs(JsonObject mod, Collection<String> configs) {
        JsonElement mixins = mod.get("mixins");
        if (mixins == null) return;
        for (JsonElement entry : mixins.getAsJsonArray()) {
            // Fabric's object form may also carry an "environment" that limits a config to one
            // side; this stub reads only "config", so such a config is added whatever the side.
            configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
        }
    }

    /** The quoted values of {@code key = "..."} lines within the TOML file's [[table]] entries. */
    static List<String> tomlValues(BufferedReader in, String table, String key) throws IOException {
        // Unlike the loader's full TOML reader, this matches only a double-quoted value on one
        // line that begins with the key, so single-quoted strings, inline tables and values spread
        // over lines are missed.
        Pattern value = Pattern.compile("^\\s*" + key + "\\s*=\\s*\"([^\"]+)\"");
        List<String> values = new ArrayList<>();
        boolean inTable = false;
        for (String line; (line = in.readLine()) != null; ) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[")) {
                inTable = trimmed.replace(" ", "").equals("[[" + table + "]]");
            } else if (inTable) {
                Matcher m = value.matcher(trimmed);
                if (m.find()) values.add(m.group(1));
            }
        }
        return values;
    }
}
