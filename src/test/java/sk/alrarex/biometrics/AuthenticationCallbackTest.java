/*
 * Checks, under Robolectric, that the callback built from AuthenticationCallback passes each
 * BiometricPrompt outcome to a listener. Each listener call is recorded in a shared list, and the
 * test then asserts on that list's order and contents.
 */
package sk.alrarex.biometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationCallbackTest {

    /**
     * Records listener calls in arrival order. Errors and help become "code text" strings, a
     * failure becomes "failed", and a success is stored as the result object itself.
     */
    private final List<Object> calls = new ArrayList<>();

    private final AuthenticationCallbackListener listener = new AuthenticationCallbackListener() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            calls.add(errorCode + " " + errString);
        }

        @Override
        public void onAuthenticationFailed() {
            calls.add("failed");
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            calls.add(helpCode + " " + helpString);
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            calls.add(result);
        }
    };

    /**
     * Opens a new prompt session. Runnable::run runs each task inline on the calling thread, so
     * callbacks routed through these executors land in calls before the assertions run.
     */
    private void authenticate() {
        new BiometricPrompt.Builder(RuntimeEnvironment.getApplication())
            .setTitle("Sign in")
            .setNegativeButton("Cancel", Runnable::run, (dialog, which) -> { })
            .build()
            .authenticate(new CancellationSignal(), Runnable::run,
                new AuthenticationCallback(listener).asAuthenticationCallbackCallback());
    }

    @Test
    public void relaysEachPromptOutcomeToTheListener() {
        authenticate();
        // The first session fails once, then succeeds, filling entries 0 and 1.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        authenticate();
        // The second session ends in lockout, filling entry 2, for three entries in all.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
            BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");

        assertEquals(3, calls.size());
        assertEquals("failed", calls.get(0));
        // The cast throws and fails the test if entry 1 is not an AuthenticationResult.
        assertNotNull((BiometricPrompt.AuthenticationResult) calls.get(1));
        assertEquals(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT + " Too many attempts", calls.get(2));
    }
}
