/*
 * Runs the update check against a local release server whose directory the test fills, then checks
 * the result and the line the F8 Info screen shows under the version. check resets the checker's
 * static state by reflection, so each call acts like a fresh game start.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.welvelin.client.UpdateChecker.Result;
import dev.welvelin.client.UpdateChecker.State;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.ReleaseServer;

class UpdateCheckTest extends ScreenTest {
    /** Runs the update check again against the URL, as a new game start would; its result and the info screen's line. */
    List<Object> check(String url) throws Exception {
        System.setProperty("wigo.releases", url);
        while (UpdateChecker.result().state() == State.CHECKING) Thread.sleep(5);
        // The wait above keeps an earlier check from writing its result after these fields are
        // reset; started false and a CHECKING result let start run again.
        for (var field : List.of("started", "result")) {
            var value = UpdateChecker.class.getDeclaredField(field);
            value.setAccessible(true);
            value.set(null, field.equals("started") ? false : new Result(State.CHECKING, ""));
        }
        UpdateChecker.start();
        while (UpdateChecker.result().state() == State.CHECKING) Thread.sleep(5);
        f8();
        click("Info");
        var texts = texts();
        f8();
        // The status line is the text drawn right after the version line.
        return List.of(UpdateChecker.result(), texts.get(texts.indexOf("Version: 1.0.0") + 1));
    }

    @Test void releasesOfTheServerGiveEachUpdateState() throws Exception {
        String unreachable = System.getProperty("wigo.releases");
        var jars = Files.createDirectories(dir.resolve("releases"));
        try (var server = new ReleaseServer(jars)) {
            // None of these count: the first two have another loader or game version and the text
            // file is no jar, so the check finds no release.
            for (String jar : List.of("wigo-forge-26.1-2.0.0.jar", "wigo-fabric-1.21-3.0.0.jar", "notes.txt")) Files.createFile(jars.resolve(jar));
            assertEquals(List.of(new Result(State.NO_RELEASE, ""), "No release found"), check(server.url()));
            Files.createFile(jars.resolve("wigo-fabric-26.1-1.0.0.jar"));
            assertEquals(List.of(new Result(State.CURRENT, "1.0.0"), "Up to date (1.0.0)"), check(server.url()));
            // A beta of 1.1.0 ranks above the running 1.0.0, so an update is offered.
            Files.createFile(jars.resolve("wigo-fabric-26.1-1.1.0-beta.1.jar"));
            assertEquals(List.of(new Result(State.AVAILABLE, "1.1.0-beta.1"), "Update available: 1.1.0-beta.1"), check(server.url()));
            assertEquals(List.of(new Result(State.FAILED, ""), "Update check failed"), check(server.url().replace("releases", "missing")));
        } finally {
            System.setProperty("wigo.releases", unreachable);
        }
    }
}
