// Stand-in for the host: GitHub's release API, on loopback. GET /repos/<owner>/<repo>/releases lists the releases of
// a folder of jars named wigo-<loader>-<game>-<version>.jar, one release per version, in GitHub's JSON shape.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class ReleaseServer implements AutoCloseable {
    private static final Pattern JAR = Pattern.compile("wigo-[^-]+-[^-]+-(.+)\\.jar");
    private final HttpServer server;
    private final Path folder;

    /** Serves the jars of {@code folder} as they are at each request. */
    public ReleaseServer(Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The release list's URL, the request the update check sends (for its system property wigo.releases). */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort()
                + "/repos/example/wigo/releases?per_page=100";
    }

    private void answer(HttpExchange exchange) throws IOException {
        // Query parameters such as per_page are ignored, and there is no pagination.
        boolean list = exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().matches("/repos/[^/]+/[^/]+/releases");
        byte[] body = (list ? releases().toString() : "{\"message\":\"Not Found\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(list ? 200 : 404, body.length);
        try (var out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonArray releases() throws IOException {
        // Releases are ordered by their version string in reverse text order, so 1.9 lists before
        // 1.10. GitHub orders them by creation date.
        Map<String, JsonArray> byVersion = new TreeMap<>(Comparator.reverseOrder());
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.sorted().toList()) {
                Matcher name = JAR.matcher(file.getFileName().toString());
                if (!name.matches()) continue;
                JsonObject asset = new JsonObject();
                asset.addProperty("name", file.getFileName().toString());
                asset.addProperty("size", Files.size(file));
                byVersion.computeIfAbsent(name.group(1), version -> new JsonArray()).add(asset);
            }
        }
        JsonArray releases = new JsonArray();
        byVersion.forEach((version, assets) -> {
            JsonObject release = new JsonObject();
            release.addProperty("tag_name", "v" + version);
            release.addProperty("name", version);
            release.addProperty("draft", false);
            // GitHub keeps the prerelease flag that the publisher set. Here the flag is derived:
            // any hyphen in the version, as in 1.2-beta, makes it true.
            release.addProperty("prerelease", version.contains("-"));
            release.add("assets", assets);
            releases.add(release);
        });
        return releases;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
