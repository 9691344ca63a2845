/*
 * Request parameter names for the device id and the user name.
 */
package com.velriria.letwee.constants;

public class ServerParameters {

    public static String DEVICE_ID = "deviceId";
    public static String USERNAME = "userName";
}
