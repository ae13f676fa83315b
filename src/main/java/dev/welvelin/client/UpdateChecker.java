/*
 * Checks once per run, on a background daemon thread, whether a newer release exists. The thread
 * downloads the release list as JSON and picks the highest version among jar assets named for this
 * loader and game version. It publishes the outcome through a volatile field that the UI can poll:
 * CHECKING at first, then AVAILABLE, CURRENT, NO_RELEASE or FAILED. The nested Version record
 * parses and orders semantic version strings.
 */
package dev.welvelin.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welvelin.Wigo;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.SharedConstants;

public final class UpdateChecker {
	public enum State {
		CHECKING,
		AVAILABLE,
		CURRENT,
		NO_RELEASE,
		FAILED
	}

	public record Result(State state, String version) {
	}

	private static final String API = "https://api.github.com/repos/example-owner/what-is-going-on/releases?per_page=100";
	/**
	 * volatile makes the worker's single write visible to readers without locking.
	 */
	private static volatile Result result = new Result(State.CHECKING, "");
	/**
	 * Guarded by the synchronized start, so repeated calls launch at most one worker.
	 */
	private static boolean started;

	private UpdateChecker() {
	}

	public static Result result() {
		return result;
	}

	public static synchronized void start() {
		if (started)
			return;
		started = true;
		// These values are read on the calling thread before the worker starts.
		String current = BuildInfo.version();
		String loader = BuildInfo.loader();
		String game = SharedConstants.getCurrentVersion().name();
		Thread worker = new Thread(() -> {
			try {
				result = select(fetch(), current, loader, game);
			} catch (IOException | RuntimeException exception) {
				result = new Result(State.FAILED, "");
				Wigo.LOG.debug("Cannot check WIGO releases: {}", exception.toString());
			}
		}, "WIGO update check");
		worker.setDaemon(true);
		worker.start();
	}

	private static JsonArray fetch() throws IOException {
		// wigo.releases names another server answering the same request (a local one for tests)
		HttpURLConnection connection = (HttpURLConnection) URI.create(System.getProperty("wigo.releases", API)).toURL().openConnection();
		connection.setConnectTimeout(5_000);
		connection.setReadTimeout(5_000);
		// With redirects off, any 3xx answer is a non-200 code and fails the check.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestProperty("User-Agent", "WIGO/" + BuildInfo.version());
		connection.setRequestProperty("Accept", "application/vnd.github+json");
		connection.setRequestProperty("X-GitHub-Api-Version", "2026-03-10");
		try {
			if (connection.getResponseCode() != 200)
				throw new IOException("GitHub HTTP " + connection.getResponseCode());
			try (InputStream stream = connection.getInputStream()) {
				// One byte past 2 MiB is read so an oversized body can be detected rather than
				// silently truncated.
				byte[] body = stream.readNBytes(2 * 1024 * 1024 + 1);
				if (body.length > 2 * 1024 * 1024)
					throw new IOException("GitHub response exceeds limit");
				return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Throws IllegalArgumentException when the installed version does not parse.
	 */
	public static Result select(JsonArray releases, String current, String loader, String game) {
		Version installed = Version.parse(current);
		if (installed == null)
			throw new IllegalArgumentException("Invalid installed version");

		Version latest = null;
		String latestText = "";
		// With loader "l" and game "1.0", the prefix is "wigo-l-1.0-", and asset
		// "wigo-l-1.0-2.3.0.jar" yields version text "2.3.0".
		String prefix = "wigo-" + loader + "-" + game + "-";
		// At most 100 releases and 1000 assets per release are examined. Drafts are skipped, but
		// pre-releases are kept and ranked by Version ordering.
		for (int i = 0; i < Math.min(releases.size(), 100); i++) {
			if (!releases.get(i).isJsonObject())
				continue;
			JsonObject release = releases.get(i).getAsJsonObject();
			if (release.has("draft") && release.get("draft").getAsBoolean())
				continue;

			Version candidate = null;
			String candidateText = "";
			boolean releaseHasNamedJars = false;
			if (release.has("assets") && release.get("assets").isJsonArray()) {
				JsonArray assets = release.getAsJsonArray("assets");
				for (int j = 0; j < Math.min(assets.size(), 1000); j++) {
					if (!assets.get(j).isJsonObject())
						continue;
					String name = string(assets.get(j).getAsJsonObject(), "name");
					// Any "wigo-" jar, even one for another loader, marks the release. A marked
					// release with no jar for this loader and game adds no candidate.
					if (name.startsWith("wigo-") && name.endsWith(".jar")) {
						releaseHasNamedJars = true;
					}
					if (!name.startsWith(prefix) || !name.endsWith(".jar"))
						continue;
					String text = name.substring(prefix.length(), name.length() - 4);
					Version parsed = Version.parse(text);
					if (parsed != null && (candidate == null || parsed.compareTo(candidate) > 0)) {
						candidate = parsed;
						candidateText = text;
					}
				}
			}

			// releases without per-loader jars fall back to their tag
			if (!releaseHasNamedJars) {
				// The regex accepts a leading "v", and it is stripped from the text shown to the
				// user.
				candidateText = string(release, "tag_name");
				candidate = Version.parse(candidateText);
				if (candidateText.startsWith("v"))
					candidateText = candidateText.substring(1);
			}
			// Equal versions keep the first one found.
			if (candidate != null && (latest == null || candidate.compareTo(latest) > 0)) {
				latest = candidate;
				latestText = candidateText;
			}
		}

		if (latest == null)
			return new Result(State.NO_RELEASE, "");
		// A release equal to or older than the installed version reports CURRENT.
		return new Result(latest.compareTo(installed) > 0 ? State.AVAILABLE : State.CURRENT, latestText);
	}

	/**
	 * A missing or non-string value becomes an empty string, which never parses as a version.
	 */
	private static String string(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
				? value.getAsString() : "";
	}

	private record Version(BigInteger major, BigInteger minor, BigInteger patch, List<String> prerelease)
			implements Comparable<Version> {
		/**
		 * Accepts major.minor.patch without leading zeros, an optional leading "v", dot-separated
		 * pre-release identifiers and build metadata. Build metadata is matched but ignored.
		 */
		private static final Pattern FORMAT = Pattern.compile(
				"^v?(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)(?:-([0-9A-Za-z.-]+))?(?:\\+[0-9A-Za-z.-]+)?$");

		static Version parse(String text) {
			// Strings over 128 characters are rejected before matching.
			if (text.length() > 128)
				return null;
			Matcher match = FORMAT.matcher(text);
			if (!match.matches())
				return null;
			List<String> identifiers = match.group(4) == null ? List.of()
					: List.of(match.group(4).split("\\.", -1));
			if (identifiers.stream().anyMatch(String::isEmpty))
				return null;
			return new Version(new BigInteger(match.group(1)), new BigInteger(match.group(2)),
					new BigInteger(match.group(3)), identifiers);
		}

		@Override
		public int compareTo(Version other) {
			int[] core = {major.compareTo(other.major), minor.compareTo(other.minor), patch.compareTo(other.patch)};
			for (int value : core)
				if (value != 0)
					return value;
			// a version without pre-release identifiers ranks above one with them
			if (prerelease.isEmpty() || other.prerelease.isEmpty())
				return prerelease.isEmpty() ? other.prerelease.isEmpty() ? 0 : 1 : -1;
			// Numeric identifiers compare by value and rank below alphanumeric ones; other pairs
			// compare as strings. So "alpha.2" ranks below "alpha.10", and "1" below "beta".
			for (int i = 0; i < Math.min(prerelease.size(), other.prerelease.size()); i++) {
				String left = prerelease.get(i);
				String right = other.prerelease.get(i);
				boolean leftNumber = left.matches("[0-9]+");
				boolean rightNumber = right.matches("[0-9]+");
				int value = leftNumber && rightNumber ? new BigInteger(left).compareTo(new BigInteger(right))
						: leftNumber != rightNumber ? (leftNumber ? -1 : 1) : left.compareTo(right);
				if (value != 0)
					return value;
			}
			// When all shared identifiers match, the longer list ranks higher, so "alpha" ranks
			// below "alpha.1".
			return Integer.compare(prerelease.size(), other.prerelease.size());
		}
	}
}
