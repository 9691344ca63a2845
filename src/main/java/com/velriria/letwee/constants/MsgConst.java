/*
 * Status codes: 0 is success, and negatives mark JSON, parse and network errors.
 */
package com.velriria.letwee.constants;

public class MsgConst {
    /*通用*/
    public static final int ErrorSuccess = 0;
    public static final int ErrorJson = -1;
    public static final int ErrorParse = -2;//解析异常
    public static final int ErrorNetwork = -3;//网络异常

    public static final int RequestReturn = 0;
}
