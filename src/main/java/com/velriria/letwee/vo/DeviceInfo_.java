/*
 * Final subclass of DeviceInfo that keeps a Context: getInstance_ builds a new instance on every
 * call, and rebind swaps the stored context and then reruns init_, which is empty.
 */
package com.velriria.letwee.vo;

import android.content.Context;

public final class DeviceInfo_
        extends DeviceInfo
{

    private Context context_;

    private DeviceInfo_(Context context) {
        context_ = context;
        init_();
    }

    public static DeviceInfo_ getInstance_(Context context) {
        return new DeviceInfo_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
