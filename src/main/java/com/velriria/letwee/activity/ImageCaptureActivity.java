package com.velriria.letwee.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.velriria.letwee.configs.Keys;

import java.io.File;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;

/**
 * Takes a picture with the camera into a new file in the app's private files dir, lets the user
 * confirm it in ShowPictureActivity and returns its name under Keys.exFileName. Any cancel
 * deletes the file and returns RESULT_CANCELED.
 */
@EActivity
public class ImageCaptureActivity extends BaseActivity {

	/**
	 * Authority of the FileProvider (manifest) that lets the camera write into getFilesDir().
	 */
	static final String authority = "com.velriria.letwee.fileprovider";

	@InstanceState
	String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity is already waiting for the camera or the preview.
		if (savedInstanceState != null)
			return;
		fileName = "capture_" + System.currentTimeMillis() + ".jpg";
		Uri uri = FileProvider.getUriForFile(this, authority, getFileStreamPath(fileName));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.setClipData(ClipData.newRawUri(null, uri));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(intent, Keys.reqImgCapture);
		} catch (ActivityNotFoundException e) {
			toastShort("没有可用的相机");
			cancel();
		}
	}

	@OnActivityResult(Keys.reqImgCapture)
	void onCapture(int resultCode) {
		File file = getFileStreamPath(fileName);
		if (resultCode != RESULT_OK || file.length() == 0) {
			cancel();
			return;
		}
		// The preview is as wide as the screen and keeps the picture's aspect ratio.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int vHeight = options.outWidth > 0 ? SCW * options.outHeight / options.outWidth : SCW;
		ShowPictureActivity_.intent(this).extra(Keys.exFileName, fileName)
				.extra(Keys.exVHeight, vHeight).startForResult(Keys.reqCameraShow);
	}

	@OnActivityResult(Keys.reqCameraShow)
	void onShow(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		} else
			cancel();
	}

	private void cancel() {
		deleteFile(fileName);
		setResult(RESULT_CANCELED);
		finish();
	}
}
