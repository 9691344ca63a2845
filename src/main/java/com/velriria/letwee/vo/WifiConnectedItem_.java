/*
 * Final subclass of WifiConnectedItem that holds a Context: getInstance_ returns a new instance on
 * every call, and rebind replaces the stored context and reruns init_, which does nothing.
 */
package com.velriria.letwee.vo;

import android.content.Context;

public final class WifiConnectedItem_
        extends WifiConnectedItem
{

    private Context context_;

    private WifiConnectedItem_(Context context) {
        context_ = context;
        init_();
    }

    public static WifiConnectedItem_ getInstance_(Context context) {
        return new WifiConnectedItem_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
