/*
 * Robolectric tests that drive PhotoActivityClient the way a host activity would. Each request is
 * started on the activity and answered through handleResult, and its response is read from a queue
 * that the listener fills. The tests cover picking with both presentations, cancellation and
 * decode failure, and a pending pick carried through saved state that is parcelled and read back.
 * They also cover taking photos with media-store and legacy storage, deletion of non-persistent,
 * cancelled or failed entries, and saving with and without recycling.
 */
package com.lanronia.firemonkey.medialibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityClientTest {

    /**
     * With the 400x200 JPEGs used here, this maximum yields 100x50, the size assertSuccess checks.
     */
    private static final Size MAXIMUM_SIZE = new Size(100, 100);

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ContentResolver resolver = activity.getContentResolver();
    /**
     * Filled by each client's listener; tests poll it for the next response.
     */
    private final BlockingQueue<PhotoActivityResponse> responses = new LinkedBlockingQueue<>();

    private PhotoActivityClient newClient() {
        final PhotoActivityClient client = new PhotoActivityClient(activity);
        client.setResponseListener(responses::add);
        return client;
    }

    /**
     * Idles the main looper, where the worker posts its work, until the value comes.
     */
    private static <T> T await(Supplier<T> poll) throws InterruptedException {
        // After 10 seconds without a value the test fails; otherwise each pass sleeps 5 ms, giving
        // the worker time, and then runs what it posted.
        final long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        T value;
        while ((value = poll.get()) == null) {
            assertTrue("timed out", System.nanoTime() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value;
    }

    private ShadowActivity.IntentForResult awaitStarted() throws InterruptedException {
        // The test does not assume the activity has been started by the time the request call
        // returns, so it polls for the started intent.
        return await(shadowOf(activity)::getNextStartedActivityForResult);
    }

    private PhotoActivityResponse answer(PhotoActivityClient client,
                                         ShadowActivity.IntentForResult started,
                                         int resultCode,
                                         Intent data) throws InterruptedException {
        // The started request code must fall in the client's reserved range, the same check a host
        // makes before forwarding a result.
        assertTrue(PhotoActivityClient.isReservedRequestCode(started.requestCode));
        // Delivers the result as onActivityResult would, then waits for the response the client
        // produces from it.
        client.handleResult(started.requestCode, resultCode, data);
        return await(responses::poll);
    }

    private static void writeJpeg(OutputStream out, int width, int height) throws IOException {
        // Closes the stream it is given, including resolver streams opened by callers, once the
        // JPEG is written.
        try (OutputStream closing = out) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, closing);
        }
    }

    /**
     * Writes either a 400x200 JPEG or three bytes no decoder can read, and returns a picker result
     * that names the file.
     */
    private Intent pickedFile(boolean image) throws IOException {
        final File file = File.createTempFile("picked", ".jpg", activity.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            if (image) {
                writeJpeg(out, 400, 200);
            } else {
                out.write(new byte[]{1, 2, 3});
            }
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    private static void assertSuccess(PhotoActivityRequestKind kind, PhotoActivityResponse response) {
        assertEquals(kind, response.getKind());
        assertTrue(response.isSuccessful());
        final Bitmap bitmap = response.getBitmap();
        // 100x50 is the 400x200 source fitted into MAXIMUM_SIZE.
        assertEquals("100x50", bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private void pick(PhotoActivityClient client) {
        client.pickPhoto(PickPhotoActivityRequestParams.newBuilder()
            .setMaximumSize(MAXIMUM_SIZE)
            .setPickerPresentation(PickerPresentation.DOCUMENTS)
            .build());
    }

    @Test
    public void pickDecodesThePickedImage() throws Exception {
        final PhotoActivityClient client = newClient();
        pick(client);
        final ShadowActivity.IntentForResult started = awaitStarted();
        // DOCUMENTS maps to ACTION_GET_CONTENT for openable images of any image type.
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());

        assertSuccess(PhotoActivityRequestKind.PICK,
            answer(client, started, Activity.RESULT_OK, pickedFile(true)));
    }

    @Test
    public void pickReportsCancellationAndFailure() throws Exception {
        final PhotoActivityClient client = newClient();
        client.pickPhoto(PickPhotoActivityRequestParams.newBuilder()
            .setMaximumSize(MAXIMUM_SIZE)
            .setPickerPresentation(PickerPresentation.GALLERY)
            .build());
        final ShadowActivity.IntentForResult gallery = awaitStarted();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        // A cancelled result with null data gives a cancelled response, not a failure.
        assertTrue(answer(client, gallery, Activity.RESULT_CANCELED, null).isCancelled());

        pick(client);
        final PhotoActivityResponse failure =
            answer(client, awaitStarted(), Activity.RESULT_OK, pickedFile(false));
        assertFalse(failure.isSuccessful());
        assertFalse(failure.isCancelled());
        assertNotNull(failure.getError());
    }

    @Test
    public void pendingPickSurvivesStateSavedThroughParcel() throws Exception {
        final PhotoActivityClient before = newClient();
        pick(before);
        final ShadowActivity.IntentForResult started = awaitStarted();
        final Bundle state = new Bundle();
        // saveState runs after the picker has started, so the pending pick is in the bundle.
        before.saveState(state);

        // Writing the bundle to a Parcel and reading it back forces every value through
        // parcelling, as when the system restores an activity; the test's class loader lets the
        // library's parcelled types be read.
        final Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        final Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        // A fresh client that has only the restored state must still accept the result for the
        // request code the first client started.
        final PhotoActivityClient client = newClient();
        client.restoreState(restored);
        assertSuccess(PhotoActivityRequestKind.PICK,
            answer(client, started, Activity.RESULT_OK, pickedFile(true)));
    }

    /**
     * Counts the rows behind a URI; 0 means the entry is gone.
     */
    private int rows(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private ShadowActivity.IntentForResult take(PhotoActivityClient client, boolean persistent)
        throws InterruptedException {
        // persistent decides whether the taken photo's entry stays after the response.
        client.takePhoto(TakePhotoActivityRequestParams.newBuilder()
            .setMaximumSize(MAXIMUM_SIZE)
            .setPersistent(persistent)
            .build());
        final ShadowActivity.IntentForResult started = awaitStarted();
        // The camera receives its destination in EXTRA_OUTPUT, which output() reads back.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        return started;
    }

    private static Uri output(ShadowActivity.IntentForResult started) {
        return started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    private Uri takeAndAnswer(PhotoActivityClient client, boolean persistent) throws Exception {
        final ShadowActivity.IntentForResult started = take(client, persistent);
        final Uri output = output(started);
        // Plays the camera by writing a 400x200 JPEG to the URI it was given.
        writeJpeg(resolver.openOutputStream(output), 400, 200);
        assertSuccess(PhotoActivityRequestKind.TAKE,
            answer(client, started, Activity.RESULT_OK, null));
        return output;
    }

    @Test
    public void takeDecodesThePhotoAndKeepsOnlyPersistentOnes() throws Exception {
        final PhotoActivityClient client = newClient();
        final Uri kept = takeAndAnswer(client, true);
        final Uri removed = takeAndAnswer(client, false);
        // The non-persistent entry is deleted, possibly after the response arrives, so the test
        // polls until its row count is 0; await treats null as not yet, hence true or null.
        await(() -> rows(removed) == 0 ? true : null);
        // The persistent entry keeps its row.
        assertEquals(1, rows(kept));
    }

    @Test
    public void cancelledOrFailedTakeDeletesTheEntry() throws Exception {
        final PhotoActivityClient client = newClient();
        final ShadowActivity.IntentForResult started = take(client, false);
        final Uri output = output(started);
        // The entry exists as soon as the camera is started, before any photo is written.
        assertEquals(1, rows(output));

        final PhotoActivityResponse response = answer(client, started, Activity.RESULT_CANCELED, null);
        assertEquals(PhotoActivityRequestKind.TAKE, response.getKind());
        assertTrue(response.isCancelled());
        // A cancelled take deletes that entry.
        await(() -> rows(output) == 0 ? true : null);

        // The camera answers OK but leaves the file empty, so the decode fails.
        final ShadowActivity.IntentForResult empty = take(client, false);
        final Uri emptyOutput = output(empty);
        // A failed take deletes its entry too.
        assertFalse(answer(client, empty, Activity.RESULT_OK, null).isSuccessful());
        await(() -> rows(emptyOutput) == 0 ? true : null);
    }

    @Test
    public void takeWithLegacyStorageSharesAFileInPictures() throws Exception {
        // With legacy external storage, the client writes a plain file into the public Pictures
        // directory and shares it through the app's FileProvider, so the camera sees a content URI
        // with that authority.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        final PhotoActivityClient client = newClient();
        final ShadowActivity.IntentForResult started = take(client, false);
        final Uri output = output(started);
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());

        final File[] files = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is in Pictures: the one created for this take.
        assertEquals(1, files.length);
        writeJpeg(new FileOutputStream(files[0]), 400, 200);
        assertSuccess(PhotoActivityRequestKind.TAKE,
            answer(client, started, Activity.RESULT_OK, null));
        // The take is not persistent, so the file is deleted; the test polls until it no longer
        // exists.
        await(() -> files[0].exists() ? null : true);
    }

    @Test
    public void saveWritesAJpegEntryAndRecyclesOnlyWhenAsked() throws Exception {
        final PhotoActivityClient client = newClient();
        final Bitmap kept = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // A save reports success with no bitmap, and leaves the caller's bitmap usable unless
        // recycling is asked for.
        client.savePhoto(SavePhotoRequestParams.newBuilder().setBitmap(kept).build());
        final PhotoActivityResponse response = await(responses::poll);
        assertEquals(PhotoActivityRequestKind.SAVE, response.getKind());
        assertTrue(response.isSuccessful());
        assertFalse(kept.isRecycled());

        // Reads the saved entry back by its _ID to check its MIME type and that it decodes at the
        // original 30x20.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE},
            null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("image/jpeg", cursor.getString(1));
            try (InputStream in = resolver.openInputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0)))) {
                final Bitmap saved = BitmapFactory.decodeStream(in);
                assertEquals("30x20", saved.getWidth() + "x" + saved.getHeight());
            }
        }

        final Bitmap recycled = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // With setRecycle(true), the bitmap is recycled by the time the successful response
        // arrives.
        client.savePhoto(SavePhotoRequestParams.newBuilder().setBitmap(recycled).setRecycle(true).build());
        assertTrue(await(responses::poll).isSuccessful());
        assertTrue(recycled.isRecycled());
    }
}
