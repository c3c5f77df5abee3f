/*
 * Runs a scripted session under Robolectric: a host activity uses PhotoActivityClient while the
 * test plays the user, the camera and the picker, and the listener prints one line per response.
 * The session picks the image named by the image system property from the gallery, then takes it
 * as a persistent photo, then picks it again while the activity is recreated. It then saves the
 * first picked bitmap and drives a biometric prompt through one failed attempt and one success.
 * Each step waits on a static response queue that the listener of every HostActivity instance
 * fills, so the queue outlives recreation.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;

import com.lanronia.firemonkey.medialibrary.PhotoActivityClient;
import com.lanronia.firemonkey.medialibrary.PhotoActivityResponse;
import com.lanronia.firemonkey.medialibrary.PickPhotoActivityRequestParams;
import com.lanronia.firemonkey.medialibrary.PickerPresentation;
import com.lanronia.firemonkey.medialibrary.SavePhotoRequestParams;
import com.lanronia.firemonkey.medialibrary.TakePhotoActivityRequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import sk.alrarex.biometrics.AuthenticationCallback;
import sk.alrarex.biometrics.AuthenticationCallbackListener;

/**
 * Plays a host app, its user and the devices under Robolectric, printing a line for each job:
 * mvn -q test -Dtest=PhotoLibraryExample -Dimage=PATH (a JPEG or PNG).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoLibraryExample {

    /**
     * Static, so the listener of a recreated HostActivity adds to the same queue that run polls.
     */
    private static final BlockingQueue<PhotoActivityResponse> responses = new LinkedBlockingQueue<>();

    /**
     * What a host app does with the client, and no more.
     */
    public static class HostActivity extends Activity {

        /**
         * Package-private, so run can call the client of whichever instance is current.
         */
        PhotoActivityClient client;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            client = new PhotoActivityClient(this);
            if (savedInstanceState != null) {
                // Restored state carries a pending request across recreation; a first launch has
                // nothing to restore.
                client.restoreState(savedInstanceState);
            }
            // Prints cancelled, failed with the error, succeeded with no bitmap (a save), or
            // succeeded with the bitmap's size, then queues the response for run.
            client.setResponseListener(response -> {
                final Bitmap bitmap = response.getBitmap();
                System.out.println(response.getKind() + ": "
                    + (response.isCancelled() ? "cancelled"
                    : !response.isSuccessful() ? "failed, " + response.getError()
                    : bitmap == null ? "succeeded"
                    : "succeeded, " + bitmap.getWidth() + "x" + bitmap.getHeight()));
                responses.add(response);
            });
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Adds the client's pending request to the saved state that the recreated instance
            // restores in onCreate.
            client.saveState(outState);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only codes in the client's reserved range are forwarded; other results stay with the
            // host.
            if (PhotoActivityClient.isReservedRequestCode(requestCode)) {
                client.handleResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Lets the client's worker and the main looper run until the next response or started
     * activity.
     */
    private static <T> T await(Supplier<T> poll) throws InterruptedException {
        // Allows 30 seconds for decoding a real image, runs the main looper between polls, and
        // throws AssertionError if nothing arrives.
        final long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        T value;
        while ((value = poll.get()) == null && System.nanoTime() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (value == null) {
            throw new AssertionError("Timed out");
        }
        return value;
    }

    @Test
    public void run() throws Exception {
        // The image path comes from -Dimage; without it the run stops and shows the command to
        // use.
        final String image = System.getProperty("image");
        if (image == null || image.isEmpty()) {
            throw new AssertionError(
                "Pass an image: mvn -q test -Dtest=PhotoLibraryExample -Dimage=PATH (a JPEG or PNG)");
        }
        final File file = new File(image).getAbsoluteFile();
        // Every decode is fitted within 640x640.
        final Size maximumSize = new Size(640, 640);
        final ActivityController<HostActivity> controller =
            Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();

        // The user picks the image from the gallery.
        activity.client.pickPhoto(PickPhotoActivityRequestParams.newBuilder()
            .setMaximumSize(maximumSize)
            .setPickerPresentation(PickerPresentation.GALLERY)
            .build());
        final ShadowActivity shadow = shadowOf(activity);
        // receiveResult looks up the request code the intent was started with and calls
        // onActivityResult, which forwards the result to the client; the gallery's answer names
        // the image file.
        shadow.receiveResult(await(shadow::getNextStartedActivity),
            Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Kept for the save step below.
        final Bitmap picked = await(responses::poll).getBitmap();

        // The camera writes its photo, here the image, to the URI it was given.
        activity.client.takePhoto(TakePhotoActivityRequestParams.newBuilder()
            .setMaximumSize(maximumSize)
            .setPersistent(true)
            .build());
        final Intent camera = await(shadow::getNextStartedActivity);
        // The client puts the output URI in EXTRA_OUTPUT, and copying the file's bytes there does
        // the camera's job.
        try (OutputStream out = activity.getContentResolver().openOutputStream(
            camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(file.toPath(), out);
        }
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // The response is only awaited here, because the listener has already printed its line.
        await(responses::poll);

        // The system recreates the activity while the document picker is open.
        activity.client.pickPhoto(PickPhotoActivityRequestParams.newBuilder()
            .setMaximumSize(maximumSize)
            .setPickerPresentation(PickerPresentation.DOCUMENTS)
            .build());
        final Intent picker = await(shadow::getNextStartedActivity);
        // recreate saves the instance state, destroys the activity and builds a new HostActivity
        // from that state; the picker's result then goes to the new instance.
        activity = controller.recreate().get();
        shadowOf(activity).receiveResult(picker,
            Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(responses::poll);

        // No recycle flag is set, so picked stays usable after the save.
        activity.client.savePhoto(SavePhotoRequestParams.newBuilder().setBitmap(picked).build());
        await(responses::poll);

        // The user fails one fingerprint attempt, then succeeds.
        new BiometricPrompt.Builder(activity)
            .setTitle("Sign in")
            .setNegativeButton("Cancel", activity.getMainExecutor(), (dialog, which) -> { })
            .build()
            .authenticate(new CancellationSignal(), Runnable::run,
                new AuthenticationCallback(new AuthenticationCallbackListener() {
                    // Each callback becomes one BIOMETRIC line.
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        System.out.println("BIOMETRIC: error " + errorCode + ", " + errString);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        System.out.println("BIOMETRIC: failed attempt");
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        System.out.println("BIOMETRIC: help " + helpCode + ", " + helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        System.out.println("BIOMETRIC: succeeded");
                    }
                }).asAuthenticationCallbackCallback());
        // These drive the current prompt session through one failed attempt and then a success;
        // the Runnable::run executor runs each callback on the calling thread.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    }
}
