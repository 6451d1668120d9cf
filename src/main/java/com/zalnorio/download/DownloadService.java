/*
 * Each download request from a bound client adds a DownloadingFile to the shared list and queues a
 * task on a pool of three threads. At most three transfers run at once and the rest wait. A task
 * streams the response into a temporary cache file and posts every status and progress change back
 * to the main thread. On success the main thread moves the file into a new FFile record. On
 * failure the temporary file is deleted and the entry marked failed.
 */
package com.zalnorio.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.webkit.URLUtil;

import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP in the background and stores each one in the file manager, under the
 * "Default" folder of its type. The list of downloads lives here and is only changed on the main
 * thread; getAllFile hands out that same list, so a bound screen sees it change in place.
 */
public class DownloadService extends Service {

	/**
	 * Further tasks wait in the executor's queue.
	 */
	private static final int PARALLEL_DOWNLOADS = 3;

	private final ArrayList<DownloadingFile> files = new ArrayList<DownloadingFile>();
	private final ExecutorService executor = Executors.newFixedThreadPool(PARALLEL_DOWNLOADS);
	/**
	 * Every change to the list and its entries is posted through this main-looper handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * A single listener; setting a new one replaces the old one.
	 */
	private IDownloadingCountChangeListener countListener;
	/**
	 * The count last reported, so the listener only hears changes. Starting at 0, the first
	 * download reports 1.
	 */
	private int lastCount = 0;

	private final IDownloadService.Stub binder = new IDownloadService.Stub() {

		@Override
		public void downloadWithContentType(String url, String type) throws RemoteException {
			// The file name is guessed from the url and content type.
			download(url, getFileNameFromUrl(url, type), type);
		}

		@Override
		public void downloadWithNameAndContentType(String url, String name, String type) throws RemoteException {
			download(url, name, type);
		}

		@Override
		public void clear() throws RemoteException {
			// Keeps active entries and drops the rest, through the iterator so the list can change
			// during the loop.
			Iterator<DownloadingFile> it = files.iterator();
			while (it.hasNext()) {
				if (!it.next().isActive()) {
					it.remove();
				}
			}
		}

		@Override
		public List<DownloadingFile> getAllFile() throws RemoteException {
			return files;
		}

		@Override
		public void setOnDownloadCountChangeListener(IDownloadingCountChangeListener listener) throws RemoteException {
			countListener = listener;
		}

		@Override
		public int getActiveDownloadsCount() throws RemoteException {
			return countActive();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Stops queued tasks from starting and interrupts the running ones.
		executor.shutdownNow();
		super.onDestroy();
	}

	private void download(String url, String name, String type) {
		DownloadingFile file = new DownloadingFile(url, name, type);
		// The entry is listed and counted before its task can post anything about it.
		files.add(file);
		notifyCountChange();
		executor.execute(new DownloadTask(file, url));
	}

	private int countActive() {
		int count = 0;
		for (DownloadingFile file : files) {
			if (file.isActive()) {
				count++;
			}
		}
		return count;
	}

	/** Tells the listener the number of waiting and running downloads when it has changed. */
	private void notifyCountChange() {
		// Starting a second download while one runs moves the count from 1 to 2 and notifies the
		// listener. clear does not call this.
		int count = countActive();
		if (count == lastCount) {
			return;
		}
		lastCount = count;
		if (countListener != null) {
			try {
				countListener.onCountChange(count);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts the downloaded bytes into a new FFile in the "Default" folder (the first directory) of
	 * the category folder of its type.
	 */
	private FFile store(DownloadingFile file, File downloaded) throws IOException {
		FFile.Manager manager = FFile.Manager.getInstance(getApplicationContext());
		// The type found from the MIME type picks the category folder.
		FFileType type = FFileType.getFileType(file.getMime());

		FFile defaultFolder = null;
		// The first top-level directory of that type is the category, and its first subdirectory
		// is the target. The search ends at that category even when it has no subdirectory.
		for (FFile category : manager.current().ls(false)) {
			if (category.isDirectory() && category.getType() == type) {
				for (FFile child : category.ls(false)) {
					if (child.isDirectory()) {
						defaultFolder = child;
						break;
					}
				}
				break;
			}
		}
		if (defaultFolder == null) {
			throw new IOException("No folder for files of type " + type);
		}

		// A record is created in the file manager's database under that folder, and the temporary
		// file is then moved to the record's full path.
		FFile stored = new FFile(defaultFolder.getId(), file.getName(), file.getMime(), true, null, null, type)
				.create(manager.getDatabase());
		// A failed move becomes an IOException, which the caller handles by deleting the temporary
		// file and marking the entry failed.
		if (!downloaded.renameTo(new File(stored.getFullPath()))) {
			throw new IOException("Could not write " + stored.getFullPath());
		}
		return stored;
	}

	private class DownloadTask implements Runnable {

		private final DownloadingFile file;
		private final String url;

		DownloadTask(DownloadingFile file, String url) {
			this.file = file;
			this.url = url;
		}

		@Override
		public void run() {
			// Even the running status is posted, because entries are only changed on the main
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					file.setStatus(DownloadingFile.STATUS_RUNNING);
				}
			});

			File downloaded = null;
			HttpURLConnection connection = null;
			try {
				// The file stays in the app's cache directory until store moves it.
				downloaded = File.createTempFile("download", null, getCacheDir());
				connection = (HttpURLConnection) new URL(url).openConnection();
				// -1 when the server sends no length, and then no progress is posted until the
				// end.
				int length = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(downloaded);
				try {
					byte[] buffer = new byte[8192];
					long total = 0;
					int lastPercent = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						total += read;
						if (length > 0) {
							// total is a long, so total * 100 cannot overflow on files past about
							// 21 MB. 5 MB of 20 MB gives 25.
							final int percent = (int) (total * 100 / length);
							// A post is sent only when the whole percentage changes, so there are
							// at most about a hundred per file.
							if (percent != lastPercent) {
								lastPercent = percent;
								handler.post(new Runnable() {
									@Override
									public void run() {
										file.setProgress(percent);
									}
								});
							}
						}
					}
				} finally {
					// Both streams close even when the read loop throws.
					out.close();
					in.close();
				}
				// A final copy that the posted Runnable can capture.
				final File done = downloaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							FFile stored = store(file, done);
							file.setUrl(stored.getFullPath());
							file.setProgress(100);
							file.setStatus(DownloadingFile.STATUS_DONE);
							// Announces the new file to other parts of the app.
							sendBroadcast(new Intent("new_file"));
						} catch (IOException e) {
							e.printStackTrace();
							done.delete();
							file.setStatus(DownloadingFile.STATUS_FAILED);
						}
						// Recounted after the status change, whether the file was stored or
						// failed.
						notifyCountChange();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				// Null only when the temporary file could not be created.
				if (downloaded != null) {
					downloaded.delete();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						file.setStatus(DownloadingFile.STATUS_FAILED);
						notifyCountChange();
					}
				});
			} finally {
				if (connection != null) {
					// The connection is released on every path.
					connection.disconnect();
				}
			}
		}
	}

	/** True when the active network is a mobile (cellular) one. */
	public static boolean isInMobileNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network.
		return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** The name Android gives a download of this url and content type. */
	public static String getFileNameFromUrl(String url, String type) {
		// No content disposition is passed, so only the url and type decide the name.
		return URLUtil.guessFileName(url, null, type);
	}
}
