/*
 * Shows a picture from the app's private files at the caller's height, so the user can accept it
 * or dismiss it. The file name and height arrive as extras. OK returns the same file name with
 * RESULT_OK, dismiss returns RESULT_CANCELED, and the shown bitmap is recycled when the activity
 * is destroyed.
 */
package com.velriria.letwee.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galteto.BitmapUtils;
import com.velriria.letwee.R;
import com.velriria.letwee.configs.Keys;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_show_picture)
public class ShowPictureActivity extends BaseActivity {

    @Extra
    int vHeight;
    @Extra
    String fileName;

    @ViewById
    ImageView ivPic;

    @AfterViews
    void inti() {
        ivPic =(ImageView) findViewById(R.id.ivPic);
        // getFileStreamPath resolves fileName inside the app's private files directory.
        String path = getFileStreamPath(fileName).getAbsolutePath();
        ivPic.getLayoutParams().height = vHeight;
        // Decodes within SCW by vHeight, and FIT_XY below stretches the image to fill the view.
        Bitmap bitmap = BitmapUtils.getBitmapFromFile(path, SCW, vHeight);
        ivPic.setImageBitmap(bitmap);
        ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap's pixels. The view is then cleared so it no longer holds the
        // recycled bitmap.
        if (ivPic.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) ivPic.getDrawable();
            drawable.getBitmap().recycle();
            ivPic.setImageBitmap(null);
        }
    }

    @Click
    void vDismiss() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Click
    void vOK() {
        Intent intent = new Intent().putExtra(Keys.exFileName, fileName);
        setResult(RESULT_OK, intent);
        finish();
    }

}
