/*
 * Push-routing values: LeTweeApp matches msg.custom against them and sends the result under
 * ACTION_KEY with BROADCAST_ACTION.
 */
package com.velriria.letwee.constants;

public class NotificationActions {
    public static final String BROADCAST_ACTION = "com.velriria.letwee.notification.RECEIVER"; //广播的Action
    public static final String ACTION_KEY = "action";
    public static final String NEW_TASK_PUBLISHED = "newTaskPublished";
    public static final String TASK_CHANGED = "taskChanged";
    public static final String DEFAULT = "default";


}
