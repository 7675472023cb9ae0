/*
 * Streams the uri's content into path on a worker thread, then checks the copy with
 * ImageDecoder.validateImage. The resulting code is handed to the listener on the main thread,
 * together with the request code, uri and path, so one listener can serve several requests.
 */
package app.image;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;

/**
 * Copies a content uri (e.g. a gallery pick) to a file off the main thread and reports -4 when
 * the copy is a valid image, -1 when the copy fails and -2 when the copy is not an image.
 */
public class DownloadImageTask extends AsyncTask<Void, Void, Integer> {

    public interface DownloadListener {
        void onImageDownloaded(int result, int requestCode, Uri uri, String path);
    }

    private final Context context;
    private final Uri uri;
    private final String path;
    private final DownloadListener listener;
    private final int requestCode;

    public DownloadImageTask(Context context, Uri uri, String path, DownloadListener listener, int requestCode) {
        // Keeping the application context means a running task doesn't hold the starting activity.
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.path = path;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // openInputStream may return null or throw, for example on a bad uri or a missing
        // permission. Both cases become -1.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A failed copy has already deleted the partial file, so -1 leaves nothing at path.
            if (in == null || !AssetFileUtils.copy(in, new File(path))) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
        // Only status 1000 counts as a picture. Any other status, such as 4005 for unreadable
        // content, gives -2 and leaves the copied file in place.
        return ImageDecoder.validateImage(path) == 1000 ? -4 : -2;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // This runs on the main thread, and the listener must not be null.
        listener.onImageDownloaded(result, requestCode, uri, path);
    }
}
