/*
 * Watches which app is in the foreground and opens LockActivity the first time a watched package
 * comes to the front; the only watched package, added in onCreate, is "com.whatsapp".
 * onStartCommand starts a polling thread that runs MonitorRunnable, and onDestroy ends it through
 * the static volatile threadIsTerminate flag. Each pass calls isForeground, which fills
 * mpackageName and, on a match, runningApp. oldApp holds the last watched app that triggered the
 * lock, so the same app staying in front does not launch the screen again. oldApp is cleared once
 * some other app, apart from this package, is in front.
 */
package talneto.locker.whatsapplock;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Background service that polls the foreground app every 400 ms and opens LockActivity when a
 * package in watchedPackages comes to the front.
 */
public class AppMonitorServices extends Service {

    private Runnable checkDataRunnable = new MonitorRunnable();
    private Context context = null;
    private Thread monitorThread;
    public static final String TAG = "AppMonitorServices";
    String mpackageName ="";
    /**
     * Static and volatile so that the write in onDestroy, made on the main thread, is seen by the
     * polling thread; onStartCommand sets it back to false.
     */
    public static volatile boolean threadIsTerminate = false;
    List<String> watchedPackages = new ArrayList<>();
    /**
     * Shared between the polling loop and hideUnDialog. The empty string means no watched app has
     * triggered the lock since the last time it was cleared.
     */
    public static String oldApp = "";
    public static String runningApp = "";
    SharedPreference sharedPreference = new SharedPreference();


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        watchedPackages.add("com.whatsapp");
    }


    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        threadIsTerminate = false;
        // A new thread is created only when none is alive, so repeated start commands never run
        // two polling loops.
        if (monitorThread == null || !monitorThread.isAlive()) {
            monitorThread = new Thread(checkDataRunnable);
            monitorThread.start();
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        threadIsTerminate = true;
        super.onDestroy();
    }

    /**
     * Both branches start LockActivity with FLAG_ACTIVITY_NEW_TASK, which a service needs because
     * it has no task of its own. They differ only in the extra: "lock" when the stored locked flag
     * is set, otherwise "reset".
     */
    void showUnDialog() {
        if (sharedPreference.getLocked(context)) {
            Intent i = new Intent();
            i.putExtra("lock", "lock");
            i.setClass(context, LockActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            Log.d("dialogshow", "showDialog called");
        } else {
            Log.d("dialogshow", "showDialog canceled");
            Intent i = new Intent();
            i.putExtra("reset", "reset");
            i.setClass(context, LockActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        }
    }

    void hideUnDialog() {
        oldApp = "";
    }

    /**
     * Returns true only when the package found in front is in watchedPackages. mpackageName is
     * updated on every call, but runningApp keeps its old value when nothing matches.
     */
    public boolean isForeground() {
        boolean result = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(5);
        // On API levels above KITKAT_WATCH, usage stats replace the running-task list, which this
        // branch does not use.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            mpackageName = manager.getRunningAppProcesses().get(0).processName;
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");

            // Queries daily buckets from time 0 up to now. If the list comes back empty,
            // mpackageName becomes "" and nothing matches.
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());

            if (stats != null) {
                // Keyed by last-used time, so lastKey is the most recent entry. When two entries
                // share a timestamp, the one put later overwrites the earlier one.
                SortedMap<Long, UsageStats> runningTask = new TreeMap<>();
                for (UsageStats usageStats : stats) {
                    runningTask.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (runningTask.isEmpty()) {
                    Log.d(TAG, "isEmpty Yes");
                    mpackageName = "";
                } else {
                    // the most recently used entry is the app currently in the foreground
                    mpackageName = runningTask.get(runningTask.lastKey()).getPackageName();
                    Log.d(TAG, "isEmpty No : " + mpackageName);
                }
            }
            for (int i = 0; watchedPackages != null && i < watchedPackages.size(); i++) {
                if (mpackageName.equals(watchedPackages.get(i))) {
                    runningApp = watchedPackages.get(i);
                    result = true;
                    break;
                }
            }

        } else {
            // On older levels, the top activity of the first running task is taken as the
            // foreground app.
            if (task.size() > 0) {
                ComponentName componentInfo = task.get(0).topActivity;
                mpackageName = componentInfo.getPackageName();
                for (int i = 0; watchedPackages != null && i < watchedPackages.size(); i++) {
                    if (componentInfo.getPackageName().equals(watchedPackages.get(i))) {
                        runningApp = watchedPackages.get(i);
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }


    class MonitorRunnable implements Runnable {
        public void run() {
            while (!threadIsTerminate) try {

                if (isForeground()) {
                    // matches() treats oldApp as a regular expression. After a clear,
                    // "com.whatsapp".matches("") is false, so the lock screen opens. While
                    // WhatsApp stays in front, "com.whatsapp".matches("com.whatsapp") is true, so
                    // the screen is not opened again.
                    if (!runningApp.matches(oldApp)) {
                        showUnDialog(); // when apps open first time call this and enter to your lock screen password.
                        oldApp = runningApp;
                    }
                } else {
                    // Skipping this app's own package keeps oldApp set while LockActivity is
                    // showing, so returning to WhatsApp after unlocking does not open the lock
                    // again.
                    if (!mpackageName.equals("talneto.locker.whatsapplock")) {
                        hideUnDialog();
                    }
                }
                // Polls about every 400 ms. An interrupt only prints the trace, and the loop goes
                // on until threadIsTerminate is true.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
