/*
 * Turns platform BiometricPrompt events into calls on a listener given at construction. Each of
 * the four callbacks hands its arguments to the listener's method of the same name, unchanged.
 */
package sk.alrarex.biometrics;

import android.hardware.biometrics.BiometricPrompt;

public class AuthenticationCallback extends BiometricPrompt.AuthenticationCallback {
    /**
     * Must be non-null, because every callback uses it without a check.
     */
    private AuthenticationCallbackListener listener;

    public AuthenticationCallback(AuthenticationCallbackListener listener) {
        this.listener = listener;
    }


    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        listener.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        listener.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        listener.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        listener.onAuthenticationSucceeded(result);
    }

    /**
     * Returns this same object, typed as the platform base class, for code that expects the
     * platform callback type.
     */
    public BiometricPrompt.AuthenticationCallback asAuthenticationCallbackCallback() {
        return this;
    }
}
