/*
 * Shared constants for activity request codes, result codes, list-type markers, Intent extra keys
 * and broadcast action names.
 */
package com.velriria.letwee.configs;

public class Keys {

    public static final int reqToDetails = 0;
    public static final int reqDetailsToLoggin = 2;
    public static final int reqIng = 3;
    public static final int reqImgCapture = 4;

    public static final int reqCameraShow=5;

    public static final int reqToTask=6;

    public static final int listDiffIng = 1;
    public static final int listDiffOthers = 2;
    public static final int indexDiff = 3;

    /**
     * These result codes reuse 2 and 3, the same numbers as reqDetailsToLoggin and reqIng, so a
     * result code must only be compared against other result codes.
     */
    public static final int retIngAbandon = 2;
    public static final int retIngSubmit = 3;

    public static String exTaskDef = "taskDef";
    public static String exTask="task";

    public static String exReqCode = "reqCode";
    public static String exListDiff = "listDiff";
    public static String exBitmap="bitmap";
    public static String exFileName="fileName";
    public static String exVHeight="vHeight";
    public static String exPosition="position";

    /**
     * Actions are the prefix plus a suffix, e.g. "com.velriria.letwee.MainBroadcast".
     */
    static String actionPrefix = "com.velriria.letwee.";
    /**
     * actionPrefix must stay declared above these fields because static initializers run in
     * textual order. The result is, for example, com.velriria.letwee.TaskBroadcast.
     */
    public static String actionMain = actionPrefix.concat("MainBroadcast");
    public static String actiongTask = actionPrefix.concat("TaskBroadcast");
}
