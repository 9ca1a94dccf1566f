/*
 * Keeps a process-wide list of live screens and a static handle to the application object, which
 * onCreate sets. Screens add and remove themselves with pushStack and popStack, and clearStack
 * finishes all of them. showRootActivity treats an empty list as a process that started on an
 * inner screen. Every static method dereferences instance, so none of them may run before
 * onCreate.
 */
package com.rallevel.managermoney.common;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用基类，管理界面栈
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * 界面栈：已创建、尚未销毁的界面，每个界面只记录一次
     */
    private final List<Activity> activityStack = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * 进程不是从启动界面开始的（如被系统回收后恢复到某个界面），先打开启动界面并关闭当前界面
     *
     * @return 是否打开了启动界面
     */
    public boolean showRootActivity(Activity activity) {
        // Any recorded screen means the launcher path already ran, so this check only means
        // something if the calling screen has not pushed itself yet.
        if (!activityStack.isEmpty()) {
            return false;
        }
        activity.startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        activity.finish();
        return true;
    }

    public static void pushStack(Activity activity) {
        if (!instance.activityStack.contains(activity)) {
            instance.activityStack.add(activity);
        }
    }

    public static void popStack(Activity activity) {
        instance.activityStack.remove(activity);
    }

    /**
     * 关闭栈中所有界面
     */
    public static void clearStack() {
        // Loops over a copy, so a removal from the list while finish() runs cannot disturb the
        // iteration; clear() then empties the list regardless.
        for (Activity activity : new ArrayList<Activity>(instance.activityStack)) {
            activity.finish();
        }
        instance.activityStack.clear();
    }
}
