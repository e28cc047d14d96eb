/*
 * Takes the file name and address from the start Intent and downloads the file on a new thread.
 * The file goes to external files storage or, when that is absent, to internal files. When the
 * download succeeds, the package installer is started on the file. Each start stops only its own
 * startId when done, and START_NOT_STICKY keeps the system from restarting the service after a
 * kill.
 */
package com.galbenex.chaobaida.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.galbenex.chaobaida.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new package (extras "name" and "url") in the background into the app's files and
 * then offers to install it.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String name = intent.getStringExtra("name");
		final String url = intent.getStringExtra("url");
		new Thread() {
			public void run() {
				File file = download(url, new File(getExternalFilesDir(null) != null
						? getExternalFilesDir(null) : getFilesDir(), name));
				if (file != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					// A service has no activity task of its own, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private File download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 status or any exception gives null, and then no installer is offered.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			LogUtil.info(UpdateService.class, "download failed: " + e);
			return null;
		}
	}
}
