/*
 * Turns a Baidu location fix into a server request that carries the device id, coordinates, MAC
 * address and Wi-Fi data. onReceiveLocation reads the fix and gathers the connected network and
 * the scan results through WifiUtils. It fills a DeviceInfo, and the subclass's
 * createFastJsonRequest builds the actual request from these values. A non-null request is queued
 * on the application's request queue, a busy indicator is shown, and location updates are stopped
 * for this listener.
 */
package com.velriria.letwee.bdlocationlistener;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.configs.LeTweeApp_;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.utils.DeviceUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.utils.WifiUtils;
import com.velriria.letwee.vo.DeviceInfo;
import com.velriria.letwee.vo.ServerResponse;
import com.velriria.letwee.vo.WifiConnectedItem;
import com.velriria.letwee.vo.WifiScanedItem;

import java.util.List;

public abstract class TaskActionBDLocationListener implements BDLocationListener {

    Activity activity;
    private final ToastUtil toastUtil;
    public TaskActionBDLocationListener(Activity activity){
        this.activity=activity;
        toastUtil=new ToastUtil(activity);
    }
    @Override
    public void onReceiveLocation(BDLocation loc) {
        // Coordinates stay 0 unless the fix type is GPS, network or offline. On the three error
        // types a toast is shown, but the request is still built, so a server error sends latitude
        // "0.0" and longitude "0.0".
        double longitude = 0, latitude = 0;
        switch (loc.getLocType()) {
            case BDLocation.TypeGpsLocation:
            case BDLocation.TypeNetWorkLocation:
            case BDLocation.TypeOffLineLocation:
                longitude = loc.getLongitude();
                latitude = loc.getLatitude();
                break;
            case BDLocation.TypeCriteriaException:
            case BDLocation.TypeServerError:
            case BDLocation.TypeNetWorkException:
                ToastUtil.showShortToast(activity, "获取定位数据失败，请重试。");
                break;
        }
        WifiConnectedItem wifiConnectedItem = WifiUtils.getInstance(activity).getConnectWifiInfo();
        List<WifiScanedItem> wifiScanedItems = WifiUtils.getInstance(activity).getScanResults();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(DeviceUtil.GetDeviceId(activity));
        deviceInfo.setLatitude(latitude + "");
        deviceInfo.setLongitude(longitude + "");
        deviceInfo.setMac(WifiUtils.getInstance(activity).getMacAddr());
        FastJsonRequest<ServerResponse> request = createFastJsonRequest(
                                deviceInfo, wifiConnectedItem, wifiScanedItems);
        // A null request skips the queuing, the busy indicator and the stop call, so this listener
        // is not unregistered here.
        if(request!=null){
            LeTweeApp mApp = LeTweeApp_.getInstance();
            mApp.getMyRequestQueue().add(request);
            toastUtil.showBusy();
            mApp.getBDLocationUtil().stop(this);
        }
    }

    protected abstract FastJsonRequest<ServerResponse>createFastJsonRequest(DeviceInfo deviceInfo,WifiConnectedItem connectedItem,List<WifiScanedItem>scanedItems);
}
