package cl.mellabex.janus.player.sonarfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.StandInBackend;
import cl.mellabex.janus.player.sonarfm.data.ConfigDataManager;
import cl.mellabex.janus.player.sonarfm.service.PlayerService;
import cl.mellabex.janus.player.sonarfm.ui.sign_up.SignUpActivity;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the stand-in back end on a free port and points the app's settings at it; waits on the
 * main looper for background work (HTTP calls, downloads) to come back; does the host's part of
 * running started services and signs in through SignUpActivity.
 */
public final class StandInSupport {

    /**
     * Kept across calls so every command reaches one service instance. It is rebuilt only when its
     * application is not the current one, so a service left over from an earlier test is never
     * reused.
     */
    private static ServiceController<PlayerService> playerService;
    /**
     * Never reset, so start ids keep rising for each command delivered, as Android's do.
     */
    private static int startId;

    private StandInSupport() { }

    /**
     * The stand-in back end with the sample data around each test.
     */
    public static final class Backend extends ExternalResource {

        private StandInBackend server;

        @Override
        protected void before() {
            server = startBackend();
        }

        @Override
        protected void after() {
            server.stop();
        }

        public String baseUrl() {
            return server.baseUrl();
        }
    }

    public static StandInBackend startBackend() {
        return startBackend(Paths.get("stubs/backend/sample-data.json"));
    }

    public static StandInBackend startBackend(Path dataFile) {
        // Port 0 lets the back end pick a free port. The URL is therefore only known after start,
        // and the app's settings are pointed at it here.
        StandInBackend backend = StandInBackend.start(dataFile, Paths.get("stubs/backend/media"), 0);
        Utils.APP_CONFIG.CONFIG_URL = backend.baseUrl();
        // baseUrl() is joined without a slash, so it is expected to end with one.
        Utils.APP_CONFIG.SNP_BASE_URL = backend.baseUrl() + "snp/";
        return backend;
    }

    /**
     * Delivers each command started for PlayerService to one running PlayerService, as Android
     * would.
     */
    public static void runStartedServices() {
        // Drains every queued start, including starts queued while earlier commands ran.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (playerService == null || playerService.get().getApplication() != RuntimeEnvironment.getApplication()) {
                playerService = Robolectric.buildService(PlayerService.class).create();
            }
            playerService.withIntent(intent).startCommand(0, ++startId);
            // Runs what the command posted to the main looper before the next command is
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Loads the back end's config file into the app, as MainActivity does at start.
     */
    public static void configure() {
        // An array because the lambda can only capture an effectively final local. The callback
        // runs during waitFor's idling.
        boolean[] answered = {false};
        ConfigDataManager.downloadConfig(() -> answered[0] = true);
        waitFor(() -> answered[0]);
    }

    public static ServiceController<PlayerService> playerService() {
        return playerService;
    }

    /**
     * Enters the sample account into a SignUpActivity started with intent (null for a plain one)
     * and waits until it finishes or shows an error.
     */
    public static void signIn(Intent intent) {
        enter(Robolectric.buildActivity(SignUpActivity.class, intent).setup().get(), "clave123");
    }

    public static void enter(SignUpActivity signUp, String password) {
        ((EditText) signUp.findViewById(R.id.email)).setText("oyente@sonar.example");
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
        signUp.findViewById(R.id.sign_in_button).performClick();
        // Either outcome ends the wait, so a failed sign-in returns at once instead of running
        // into the timeout. The caller checks which outcome happened.
        waitFor(() -> signUp.isFinishing() || signUp.findViewById(R.id.error_text).isShown());
    }

    /**
     * Signs in through the SignUpActivity that from has just started, and hands from the result.
     */
    public static void signInFrom(Activity from) {
        // Precondition: from must just have started SignUpActivity. This call takes that intent
        // off the queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        signIn(intent);
        shadowOf(from).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /**
     * Accepts the next request made to server and answers it with 200 and the body that answer
     * gives for its path; the connection is closed after the body.
     */
    public static void answer(ServerSocket server, UnaryOperator<String> answer) throws IOException {
        // Serves exactly one connection and blocks in accept until the client connects. The
        // request must therefore be started before this call, from a thread that does not need
        // this one.
        try (Socket held = server.accept()) {
            BufferedReader request = new BufferedReader(new InputStreamReader(held.getInputStream(), StandardCharsets.UTF_8));
            // The request line is "METHOD path VERSION", so index 1 is the path with any query.
            String path = request.readLine().split(" ")[1];
            // An empty line ends the head. The request body, if any, is never read.
            while (!request.readLine().isEmpty()) { } // the rest of the request's head
            byte[] body = answer.apply(path).getBytes(StandardCharsets.UTF_8);
            // Content-Length counts UTF-8 bytes, not characters. For example, "ñ" adds 2.
            held.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            held.getOutputStream().write(body);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // 15 s limit for all background work, checked between polls.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not reached in time");
            try {
                // The sleep gives worker threads time. The idle then runs the callbacks they
                // posted to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
