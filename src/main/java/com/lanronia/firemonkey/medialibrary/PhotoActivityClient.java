/*
 * Runs pick, take and save photo flows for one Activity and reports each outcome to one listener
 * as a PhotoActivityResponse. Pick and take start another activity for a result and push a request
 * record onto photoRequests; handleResult pops the newest record and decodes the returned image on
 * a one-thread background executor. Decoding, file creation, compression and storage writes run
 * there, and postResponse hands each response back to the main thread. saveState and restoreState
 * carry pending records across Activity recreation, so a result that arrives later can still be
 * matched.
 */
package com.lanronia.firemonkey.medialibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lanronia.firemonkey.decode.BitmapDecodeRequest;
import com.lanronia.firemonkey.decode.BitmapDecodeRequestParams;
import com.lanronia.firemonkey.decode.BitmapDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PhotoActivityClient {

    /**
     * Both codes sit at the top of the int range, and isReservedRequestCode lets the host Activity
     * tell these results apart from its own.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = Integer.MAX_VALUE - 1;
    private static final int REQUEST_CODE_PICK_PHOTO = Integer.MAX_VALUE;
    private static final String KEY_PHOTO_REQUESTS = "com.lanronia.firemonkey.medialibrary.photo_requests";

    private final Activity activity;
    private final Executor mainExecutor;
    /**
     * With core size 0, max 1 and an unbounded queue, at most one worker thread runs, tasks run
     * one at a time in submission order, and the thread ends after 30 seconds idle.
     */
    private final ExecutorService backgroundExecutor;
    private final PhotoStorage photoStorage;
    /**
     * Pending requests, newest at the head: pickPhoto and takePhoto add at the front, and
     * handleResult removes from the front.
     */
    private final Deque<PhotoActivityRequest> photoRequests;
    private final PhotoIntentResolver intentResolver;
    /**
     * Volatile because postResponse reads it from the background thread.
     */
    private volatile PhotoActivityResponseListener responseListener;

    /**
     * Builds its storage and both executors from the Activity; no work starts until a request
     * method is called.
     */
    public PhotoActivityClient(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        this.activity = activity;
        this.photoStorage = PhotoStorage.create(activity);
        this.mainExecutor = ContextCompat.getMainExecutor(activity);
        this.backgroundExecutor = new ThreadPoolExecutor(
            /* corePoolSize */ 0,
            /* maximumPoolSize */ 1,
            /* keepAliveTime */ 30L,
            /* unit */ TimeUnit.SECONDS,
            /* workQueue */ new LinkedBlockingQueue<Runnable>());
        this.photoRequests = new ArrayDeque<>();
        this.intentResolver = new PhotoIntentResolver();
    }

    /**
     * May be set to null, in which case responses posted from then on are dropped.
     */
    public void setResponseListener(PhotoActivityResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    private void handlePickPhotoResult(PickPhotoActivityRequest photoRequest,
                                       int resultCode,
                                       @Nullable Intent data) {
        final Uri uri =
            intentResolver.parseResult(
                resultCode,
                data,
                photoRequest.getPickerPresentation());

        // When the resolver returns a null Uri, the result is reported as a cancellation and
        // nothing is decoded.
        if (uri != null) {
            // The decode waits behind any earlier queued tasks, and both a success and an
            // IOException are reported as PICK responses.
            backgroundExecutor.execute(() -> {
                BitmapDecodeRequestParams params =
                    BitmapDecodeRequestParams.newBuilder(activity)
                        .setMaximumSize(photoRequest.getMaximumSize())
                        .build();

                BitmapDecodeRequest decodeRequest =
                    BitmapDecodeRequest.create(
                        uri,
                        params);

                try {
                    final Bitmap bitmap =
                        BitmapDecoder.decode(
                            decodeRequest);

                    postResponse(
                        PhotoActivityResponse.forSuccess(
                            PhotoActivityRequestKind.PICK,
                            bitmap));
                } catch (IOException e) {
                    postResponse(
                        PhotoActivityResponse.forFailure(
                            PhotoActivityRequestKind.PICK,
                            e));
                }
            });
        } else {
            postResponse(
                PhotoActivityResponse.forCancellation(
                    PhotoActivityRequestKind.PICK));
        }
    }

    public void handleResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Takes the newest pending request before looking at the code, so the casts below need
        // that request to be of the kind the code names; with nothing pending, the result is
        // ignored.
        final PhotoActivityRequest request = photoRequests.pollFirst();
        if (request == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PICK_PHOTO:
                handlePickPhotoResult((PickPhotoActivityRequest) request, resultCode, data);
                break;

            case REQUEST_CODE_TAKE_PHOTO:
                handleTakePhotoResult((TakePhotoActivityRequest) request, resultCode);
                break;
        }
    }

    private void handleTakePhotoResult(TakePhotoActivityRequest photoRequest, int resultCode) {
        // Everything here, including the cancellation response and the deletion, runs on the
        // background executor, so file work stays off the main thread.
        backgroundExecutor.execute(() -> {
            final Uri uri = photoRequest.getUri();
            if (resultCode == Activity.RESULT_OK) {
                BitmapDecodeRequest request =
                    BitmapDecodeRequest.create(uri,
                        BitmapDecodeRequestParams.newBuilder(activity)
                            .setMaximumSize(
                                photoRequest.getMaximumSize())
                            .build());

                try {
                    final Bitmap bitmap =
                        BitmapDecoder.decode(
                            request);

                    postResponse(
                        PhotoActivityResponse.forSuccess(
                            PhotoActivityRequestKind.TAKE,
                            bitmap));

                    // After a successful decode, a persistent photo is passed to scanFile and any
                    // other photo is deleted, since its bitmap has already been handed out.
                    if (photoRequest.isPersistent()) {
                        photoStorage.scanFile(uri);
                    } else {
                        photoStorage.deleteFile(uri);
                    }
                } catch (IOException e) {
                    postResponse(
                        PhotoActivityResponse.forFailure(
                            PhotoActivityRequestKind.TAKE,
                            e));

                    // A photo that cannot be decoded is still removed when it is not persistent.
                    if (!photoRequest.isPersistent()) {
                        photoStorage.deleteFile(uri);
                    }
                }
            } else {
                // A cancelled capture deletes the file created in takePhoto, whether or not the
                // request was persistent.
                postResponse(
                    PhotoActivityResponse.forCancellation(
                        PhotoActivityRequestKind.TAKE));

                photoStorage.deleteFile(uri);
            }
        });
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Builds the intent and starts the picker on the calling thread, and queues the request before
     * the activity starts.
     */
    public void pickPhoto(PickPhotoActivityRequestParams requestParams) {
        Objects.requireNonNull(requestParams, "requestParams");
        final PickerPresentation pickerPresentation = requestParams.getPickerPresentation();
        final Intent intent = intentResolver.createIntent(activity, pickerPresentation);
        photoRequests.offerFirst(
            new PickPhotoActivityRequest(
                requestParams.getMaximumSize(),
                pickerPresentation));
        activity.startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    private void postResponse(PhotoActivityResponse response) {
        // Read once so that the listener checked is the one called, even if it is replaced
        // meanwhile; with no listener, the response is dropped.
        final PhotoActivityResponseListener responseListener = this.responseListener;
        if (responseListener != null) {
            // On the main thread the listener is called directly, and from elsewhere the call is
            // posted to the main executor, so listeners always run on the main thread.
            if (isMainThread()) {
                responseListener.onResponse(response);
            } else {
                mainExecutor.execute(() -> responseListener.onResponse(response));
            }
        }
    }

    public void restoreState(Bundle in) {
        Objects.requireNonNull(in, "in");
        // Absent when saveState found nothing pending.
        final Parcelable[] state = in.getParcelableArray(KEY_PHOTO_REQUESTS);
        if (state == null) {
            return;
        }
        for (Parcelable item : state) {
            // offerLast keeps the saved head-first order, so the newest request is again at the
            // head.
            photoRequests.offerLast((PhotoActivityRequest) item);
        }
    }

    public void savePhoto(SavePhotoRequestParams requestParams) {
        Objects.requireNonNull(requestParams, "requestParams");
        // Compression and the write stay off the main thread, after earlier tasks.
        backgroundExecutor.execute(() -> {
            final Bitmap bitmap = requestParams.getBitmap();
            PhotoActivityResponse response;
            try {
                final ByteArrayOutputStream data = new ByteArrayOutputStream();
                // The files are named .jpg.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, data)) {
                    throw new IOException("The bitmap could not be compressed");
                }
                // saveFile writes the bytes under a newly generated name, and the Uri it returns
                // is then passed to scanFile.
                photoStorage.scanFile(
                    photoStorage.saveFile(
                        data.toByteArray()));
                response =
                    PhotoActivityResponse.forSuccess(
                        PhotoActivityRequestKind.SAVE,
                        null);
            } catch (IOException e) {
                response =
                    PhotoActivityResponse.forFailure(
                        PhotoActivityRequestKind.SAVE,
                        e);
            }

            // Recycled before the response is posted, so the listener never sees it in use.
            if (requestParams.shouldRecycle()) {
                bitmap.recycle();
            }
            postResponse(response);
        });
    }

    public void saveState(Bundle out) {
        Objects.requireNonNull(out, "out");
        // With nothing pending, no key is written, and restoreState treats that as nothing to
        // restore.
        if (photoRequests.isEmpty()) {
            return;
        }
        // ArrayDeque.toArray lists elements head first, so the newest request comes first.
        out.putParcelableArray(KEY_PHOTO_REQUESTS, photoRequests.toArray(new Parcelable[0]));
    }

    public void takePhoto(TakePhotoActivityRequestParams requestParams) {
        Objects.requireNonNull(requestParams, "requestParams");
        backgroundExecutor.execute(() -> {
            try {
                // Creating the output file is storage work, so it runs on the background executor;
                // if it fails, a TAKE failure is reported and no activity starts.
                final Uri uri =
                    photoStorage.createFile();
                // Back on the main thread, the record is queued just before
                // startActivityForResult, so it is already pending when the result arrives.
                mainExecutor.execute(() -> {
                    // The camera receives the shareable form of the Uri, while the record keeps
                    // the storage Uri that is later used to decode, scan or delete.
                    final Intent intent =
                        new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                photoStorage.createShareableUri(uri));

                    photoRequests.offerFirst(
                        new TakePhotoActivityRequest(
                            requestParams.getMaximumSize(),
                            uri,
                            requestParams.isPersistent()));

                    activity.startActivityForResult(
                        intent,
                        REQUEST_CODE_TAKE_PHOTO);
                });
            } catch (IOException e) {
                postResponse(
                    PhotoActivityResponse.forFailure(
                        PhotoActivityRequestKind.TAKE,
                        e));
            }
        });
    }

    /**
     * True only for the two codes this client uses, so the host can forward just these results to
     * handleResult.
     */
    public static boolean isReservedRequestCode(int requestCode) {
        return requestCode == REQUEST_CODE_PICK_PHOTO || requestCode == REQUEST_CODE_TAKE_PHOTO;
    }
}
