/*
 * Shows an update prompt: confirming starts UpdateService_ with the download url received as an
 * extra, cancelling starts nothing, and either choice shows a short toast and closes the screen.
 */
package com.velriria.update;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Toast;

import com.galteto.ABaseActivity;
import com.velriria.letwee.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@SuppressLint("ShowToast")
@EActivity(R.layout.popup_update)
public class UpdateActivity extends ABaseActivity {

    @Extra
    String url;

    @Click({R.id.btnSure, R.id.btnCancel})
    void btnClick(View view) {
        // One toast is built with empty text and given its message in each branch before being
        // shown.
        Toast toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        switch (view.getId()) {
            case R.id.btnSure:
                // Passes the url under the key "url".
                UpdateService_.intent(activity).extra("url",url).start();
                toast.setText("开始下载");
                break;
            case R.id.btnCancel:
                toast.setText("取消下载");
                break;
        }
        toast.show();
        finish();
    }

}
