/*
 * Gives each Robolectric test its own stub results server on a fresh copy of the data, resets the
 * app's static state, and waits at the end for background loads to finish; waitFor is how every
 * test lets the main thread run while loads answer on their own threads.
 */
package com.tallarix.livefootballresults;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import results.ResultsServer;

/**
 * Starts the stub results server on a copy of its data, points the app at it and resets what the
 * app keeps between screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithResultsServer {

    File data;
    ResultsServer server;

    @Before
    public void startServer() throws Exception {
        Path folder = Files.createTempDirectory("league");
        // A temporary copy lets a test edit the data without changing the stub file for the other
        // tests.
        data = Files.copy(Paths.get("stubs/server/league.json"), folder.resolve("league.json")).toFile();
        // The kits folder is linked into the copy's folder, so the kit images sit next to the
        // copied data.
        Files.createSymbolicLink(folder.resolve("kits"), Paths.get("stubs/server/kits").toAbsolutePath());
        server = new ResultsServer(data, false);
        Common.setServerURL(server.url());
        // These arrays are static and live from one test to the next, so clearing them keeps a
        // test from seeing an earlier test's loads.
        Common.tableJSONArray = Common.scorersJSONArray = Common.playerJSONArray = Common.teamScorersJSONArray = null;
        Common.proVersion = false;
        ClicksCounter.getSharedInstance().numberOfClicks = 1;
        AdTimer.getAdTimerInstance().stopAdTimer();
        // A fixed UTC zone makes the shown kick-off hours the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /** Lets the screens' loads end within the test, so that none answers into the next one. */
    @After
    public void stopServer() throws InterruptedException {
        // A load thread is recognised by a stack frame whose class name ends in "JSONThread"; the
        // wait ends when no thread has such a frame.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(
                stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("JSONThread"))));
        // Runs whatever the finished loads posted to the main thread before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main thread until the condition holds, while the loads answer on theirs. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 10 ms sleep between them, so about five seconds of real time
        // before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
