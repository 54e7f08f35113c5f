/*
 * Downloads an image over HTTP on a background thread and puts the decoded bitmap into an
 * ImageView. The view is held only weakly, so a view that has been discarded by the time the
 * download ends is not updated. downloadBitmap returns null on any failure, and onPostExecute
 * passes that null to the view as it is.
 */
package cz.seltevex.teetimebase.asynch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * The actual AsyncTask that will asynchronously download the image.
 */
public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	private static String TAG = BitmapDownloaderTask.class.getName();
	/**
	 * Weak so that the running task does not keep the view, and its activity, from being
	 * collected.
	 */
	private final WeakReference<ImageView> imageViewReference;

	public BitmapDownloaderTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	/**
	 * Actual download method.
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first argument is used, as the image URL.
		return downloadBitmap(params[0]);
	}

	/**
	 * Once the image is downloaded, associates it to the imageView
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	static Bitmap downloadBitmap(String url) {
		HttpParams httpParams = new BasicHttpParams();
		// Each call builds its own HTTP/1.1 client, which the outer finally shuts down whether the
		// download succeeds or fails.
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		final HttpClient client = new DefaultHttpClient(httpParams);
		final HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse response = client.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 yields null; for example, a 404 logs its code and the view
			// later receives null.
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					// decodeStream returns null if the bytes are not a decodable image. The inner
					// finally still closes the stream and releases the entity before the client
					// shuts down.
					return BitmapFactory.decodeStream(inputStream);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// Could provide a more explicit error message for IOException or IllegalStateException
			getRequest.abort();
			Log.w("ImageDownloader", "Error while retrieving bitmap from " + url + e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
