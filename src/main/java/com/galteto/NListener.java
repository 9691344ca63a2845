package com.galteto;

import android.view.View;

/***
 * new OnClick 对接口<br>
 * 避免使用匿名类
 * 
 */
public interface NListener extends View.OnClickListener {}
