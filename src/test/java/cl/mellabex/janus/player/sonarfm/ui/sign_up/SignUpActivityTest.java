package cl.mellabex.janus.player.sonarfm.ui.sign_up;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.StandInBackend;
import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = StandInSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void enter(SignUpActivity s, String password) {
        ((EditText) s.findViewById(R.id.email)).setText("oyente@sonar.example");
        ((EditText) s.findViewById(R.id.password)).setText(password);
        s.findViewById(R.id.sign_in_button).performClick();
        StandInSupport.waitFor(() -> s.isFinishing() || s.findViewById(R.id.error_text).isShown());
    }

    public static void signIn(Intent i) {
        enter(Robolectric.buildActivity(SignUpActivity.class, i).setup().get(), "clave123");
    }

    /** Signs in through the SignUpActivity that from has just started, and hands from the result. */
    public static void signInFrom(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), i.getComponent().getClassName());
        signIn(i);
        shadowOf(from).receiveResult(i, Activity.RESULT_OK, null);
    }

    @Test
    public void refusedSignInStaysOpenThenSignInStoresSession() {
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        enter(s, "mala");
        TextView error = s.findViewById(R.id.error_text);
        assertEquals("Correo o contraseña incorrectos", error.getText().toString());
        assertFalse(s.isFinishing());
        assertNull(SessionDataManager.getCustomerId());

        enter(s, "clave123");
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("cust-1", SessionDataManager.getCustomerId());
        assertEquals("cust-1", SessionDataManager.getUserId());
        assertNotNull(SessionDataManager.getSessionId());
    }
}
