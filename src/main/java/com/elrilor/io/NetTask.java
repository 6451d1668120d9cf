/*
 * Runs one HTTP GET on a new thread for each execute call and turns the body into a result through
 * the subclass's process. It then posts either onSuccess or onFailure to a Handler on the main
 * looper, so listeners may touch views. Any throwable on the way ends in onFailure, including a
 * non-2xx status or a parse error. Exactly one callback is posted per call.
 */
package com.elrilor.io;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs an HTTP request off the main thread and hands the processed body, or the error, to the
 * listener on the main thread.
 */
public abstract class NetTask {

	public interface OnProcessListener {
		void onSuccess(Object result);

		void onFailure(Throwable exception);
	}

	private final OnProcessListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public NetTask(OnProcessListener listener) {
		this.listener = listener;
	}

	/** Turns the response body into the result handed to onSuccess. */
	protected abstract Object process(String body) throws Exception;

	public void execute(final HttpGet request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(request);
					int status = response.getStatusLine().getStatusCode();
					// The body is read before the status is checked. A response without an entity
					// gives an empty string.
					String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
					// Any status outside 200 to 299, for example 404, becomes an
					// HttpResponseException carrying the code and the reason phrase.
					if (status < 200 || status >= 300)
						throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
					final Object result = process(body);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSuccess(result);
						}
					});
				} catch (final Throwable e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFailure(e);
						}
					});
				}
			}
		}).start();
	}
}
