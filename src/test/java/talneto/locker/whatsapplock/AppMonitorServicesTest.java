/*
 * Robolectric tests for AppMonitorServices that fake which app is in front and then read which
 * LockActivity intents the service started. inFront writes the package into both the usage-stats
 * shadow and the running-task shadow, then sleeps so the service's background polling thread can
 * see the change. Each test resets the static oldApp and starts the service with a command. It
 * destroys the service in finally and waits there so the thread ends before the next test. The
 * second test pins SDK_INT to 20 and restores the real value afterwards.
 */
package talneto.locker.whatsapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppMonitorServicesTest {

    /**
     * The shared application; the shadows, SharedPreference and the started-activity queue are all
     * read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fake clock for the usage stats: each inFront raises it by 1000, so the newest entry is
     * always the most recently used (2000, then 3000, and so on).
     */
    private long time = 1000;

    /**
     * Sets both sources of the front app, usage stats and the running-task list, so the front app
     * is seen whichever source is read.
     */
    private void inFront(String packageName) throws InterruptedException {
        time += 1000;
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                        .setPackageName(packageName).setFirstTimeStamp(0).setLastTimeStamp(time)
                        .setLastTimeUsed(time).build());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // Waits in real time rather than on Robolectric's clock, because the polling runs on its
        // own thread and must get at least one look at the new front app before the test checks
        // started activities.
        Thread.sleep(1200);
    }

    @Test
    public void watchedAppInFrontOpensLockActivityOnceEachTime() throws InterruptedException {
        // oldApp is static, so it is cleared before each start; the first com.whatsapp then counts
        // as a new front app.
        AppMonitorServices.oldApp = "";
        ServiceController<AppMonitorServices> service =
                Robolectric.buildService(AppMonitorServices.class).create().startCommand(0, 1);
        try {
            // With no lock stored, the first view of WhatsApp opens LockActivity with the "reset"
            // extra (setup mode), and the null check on the next line shows it is started only
            // once while WhatsApp stays in front.
            inFront("com.whatsapp");
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("reset", intent.getStringExtra("reset"));
            assertNull(shadowOf(app).getNextStartedActivity());

            // Once a lock is stored, going to this app's own package (its lock screen) and back to
            // WhatsApp must not open the lock again.
            new SharedPreference().setLocked(app, true);
            inFront(app.getPackageName());
            inFront("com.whatsapp");
            assertNull(shadowOf(app).getNextStartedActivity());

            // Another app in between makes WhatsApp new again, so the lock opens, this time with
            // the "lock" extra.
            inFront("com.other");
            inFront("com.whatsapp");
            assertEquals("lock", shadowOf(app).getNextStartedActivity().getStringExtra("lock"));
        } finally {
            service.destroy();
            Thread.sleep(500); // lets the polling thread see the flag and end
        }
    }

    @Test
    public void ownLockScreenInFrontOnApi20DoesNotLockAgain() throws InterruptedException {
        // SDK_INT is a static field, so the real value is kept here and put back in finally;
        // otherwise it would carry into later tests.
        int sdk = Build.VERSION.SDK_INT;
        // 20 is one level below API 21, the level that added UsageStatsManager.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 20);
        AppMonitorServices.oldApp = "";
        ServiceController<AppMonitorServices> service =
                Robolectric.buildService(AppMonitorServices.class).create().startCommand(0, 1);
        try {
            inFront("com.whatsapp");
            assertEquals("reset", shadowOf(app).getNextStartedActivity().getStringExtra("reset"));
            // Even on API 20, this app's own screen coming to the front between two WhatsApp
            // visits must not start a second lock.
            inFront(app.getPackageName());
            inFront("com.whatsapp");
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            service.destroy();
            Thread.sleep(500); // lets the polling thread see the flag and end
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
