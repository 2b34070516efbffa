/*
 * Checks, under Robolectric, that one sign-up screen first refuses a wrong password, showing the
 * error and staying open with no customer stored. A later correct password on the same instance
 * then finishes the screen with RESULT_OK and stores the customer id, the user id and a session
 * id.
 */
package cl.mellabex.janus.player.sonarfm.ui.sign_up;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /**
     * JUnit makes a new test instance for each test method, and so a new rule.
     */
    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();


    @Test
    public void refusedSignInStaysOpenThenSignInStoresSession() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // anything is entered.
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        StandInSupport.enter(s, "mala");
        TextView error = s.findViewById(R.id.error_text);
        assertEquals("Correo o contraseña incorrectos", error.getText().toString());
        assertFalse(s.isFinishing());
        assertNull(SessionDataManager.getCustomerId());

        // This is the same activity as before, so the test checks that a refused attempt does not
        // block a later one.
        StandInSupport.enter(s, "clave123");
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("cust-1", SessionDataManager.getCustomerId());
        assertEquals("cust-1", SessionDataManager.getUserId());
        assertNotNull(SessionDataManager.getSessionId());
    }
}
