/*
 * Declares the four BiometricPrompt events that AuthenticationCallback forwards to an implementer,
 * with the platform's arguments passed through as received.
 */
package sk.alrarex.biometrics;

import android.hardware.biometrics.BiometricPrompt;

public interface AuthenticationCallbackListener {
    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationFailed();

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result);
}
