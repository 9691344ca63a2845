package com.velriria.update;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velriria.letwee.utils.DebugUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.EService;

/**
 * Downloads the "url" extra into the app's external files dir (the private files dir when there
 * is no external storage), under the last segment of the url's path. Downloads run one after
 * another; the end is told with a toast, and a downloaded file is handed to the system installer.
 */
@EService
public class UpdateService extends IntentService {

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		File dir = getExternalFilesDir(null);
		if (dir == null)
			dir = getFilesDir();
		String name = Uri.parse(url).getLastPathSegment();
		File file = new File(dir, name == null ? "update.apk" : name);
		String message;
		try {
			download(url, file);
			startActivity(new Intent(Intent.ACTION_VIEW)
					.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			message = "下载完成：" + file.getAbsolutePath();
		} catch (IOException e) {
			DebugUtil.DebugE("update download failed: " + e);
			file.delete();
			message = "下载失败";
		}
		final String text = message;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
