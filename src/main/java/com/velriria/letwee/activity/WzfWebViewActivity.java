/*
 * Extends the web view so an article page can be shared. After the base URL handling, a logged-out
 * user is sent to login. For a logged-in user with a uid, a URL carrying ?activecode is split into
 * the page address and its query values, which feed a share button.
 */
package com.velriria.letwee.activity;

import android.view.View;
import android.widget.Button;

import com.ta.utdid2.android.utils.StringUtils;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.utils.DisplayUtil;
import com.velriria.letwee.utils.OneKeyShareCallback;
import com.velriria.letwee.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;

@EActivity
public class WzfWebViewActivity extends WebViewActivity {

	private String 			wzfId = "";
	private String 			title = "";
	private String 			iconurl = "";
	private String			passageURL = "";
	private static Map<String, String> 	queryParams;

	@Override
	public boolean operateURL(){
		super.operateURL();
		if( ! LeTweeApp.getInstance().isLogined()){
			toLogin();
			return false;
		}

		// A logged-in user without a uid gets only the under-construction toast, and the method
		// still returns true.
		if( !StringUtils.isEmpty( LeTweeApp.getInstance().getUid())) {
			String url = getCurrentURL();
			if( url.contains( "?activecode")){
				int firstIndex = url.indexOf( "?");
				// Keeps everything before the first ?, e.g. page?activecode=1&title=T gives page.
				// That address is what gets shared.
				passageURL = url.substring(0, firstIndex);
				// Cleared first, so a parse failure leaves it null and the share button is not set
				// up.
				queryParams = null;
				try {
					queryParams = splitQuery( new URL(url));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				if( queryParams != null ){
					wzfId = queryParams.get( "articlecode" );
					title = queryParams.get( "title" );
					iconurl = queryParams.get( "iconurl" );
					setRightBtnVisiable(true, "wzf");
					final Button rightBtn = getRightBtn();
					rightBtn.setOnClickListener( new View.OnClickListener() {
						@Override public void onClick(View v) {
							DisplayUtil.showWzfShare( WzfWebViewActivity.this, title, passageURL, title, iconurl, passageURL, title, title, passageURL, new OneKeyShareCallback( WzfWebViewActivity.this, wzfId, rightBtn ));
						}
					});
				}
			}
		} else 
			ToastUtil.showShortToast( this, "正在建设中");
		return true;
	}
	
	/**
	 * Splits a query into decoded pairs in order, e.g. "a=1&b=x%20y" gives {a=1, b=x y}. A
	 * repeated key keeps its last value. A pair without "=" has an empty value.
	 */
	public Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
	    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    String query = url.getQuery();
	    String[] pairs = query.split("&");
	    for (String pair : pairs) {
	        int idx = pair.indexOf("=");
	        if (idx < 0) {
	            pair += "=";
	            idx = pair.length() - 1;
	        }
	        // Only the first = splits, so a=b=c gives key a and value b=c. Decoding after the
	        // split keeps encoded & and = inside values.
	        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
	    }
	    return query_pairs;
	}
	
	
}
