/*
 * Sets up the application process. On creation it looks up the current process name by matching
 * its pid against the running-process list. It initialises push only when that name equals the
 * package name, and logs the name in every process.
 */
package hxkj.jgpt;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getProcessName(this);
        // Push is initialised only in the process named after the package, so extra processes skip
        // it, and so does an unknown (null) name.
        if("hxkj.jgpt".equals(processName)){
            //只在主进程初始化推送
            JPushInterface.init(this);
            Log.i("vvv","推送服务初始化一次");
        }
        Log.i("vvv","测试myapplication========"+processName);
    }
    /**
     * Returns the name of the first running-process entry whose pid equals this process's pid and
     * whose name is non-null. It returns null when the system reports no process list or when no
     * entry matches.
     */
    private String getProcessName(Context cxt) {
        String processName = null;
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                if (proInfo.processName != null) {
                    processName = proInfo.processName;
                    break;
                }
            }
        }
        return processName;
    }

}
