/*
 * Tests for BatteryService. The helpers fake the battery level through the BatteryManager shadow,
 * fake the charging state with a sticky ACTION_BATTERY_CHANGED intent, move the clock forward
 * before sending screen or power broadcasts, and set the prefs_main options. The service saves
 * nine space-separated numbers to its stats file, and saved() splits them so the tests can check
 * fields by index. The controller is kept in service so that the @After method can destroy it.
 */
package com.solbera.radon.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import com.solbera.radon.PhoneTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The service's clock is Robolectric's, which the looper advances.
@Config(instrumentedPackages = "com.solbera.radon.main")
public class BatteryServiceTest extends PhoneTest {
    /**
     * Holds the last controller that create() built. Tests that create a second service destroy
     * the first one themselves.
     */
    ServiceController<BatteryService> service;

    File stats() {
        return new File(app.getFilesDir(), BatteryService.filename);
    }

    String[] saved() throws Exception {
        // A missing file gives an empty array. Indexing into it throws, and the waitFor lambdas
        // catch that and return false.
        return stats().exists() ? new String(Files.readAllBytes(stats().toPath())).split(" ") : new String[0];
    }

    void level(int percent) {
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /**
     * Idling first makes the broadcast arrive that many seconds later on the service's clock. For
     * screen broadcasts the PowerManager's interactive state is set to match, and the last idle
     * delivers the broadcast.
     */
    void send(String action, int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON))
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(action.equals(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void charging(boolean on) {
        // Sticky, so a later registration for ACTION_BATTERY_CHANGED also receives this status.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
                on ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    void mainPrefs(boolean notification, String mode, boolean reset) {
        app.getSharedPreferences("prefs_main", 0).edit().putBoolean("battery_stats_notification", notification)
                .putString("battery_stats_notif_mode", mode).putBoolean("reset_stats_at_hundred", reset).commit();
    }

    BatteryService create() {
        service = Robolectric.buildService(BatteryService.class).create();
        return service.get();
    }

    @After
    public void stop() {
        if (service != null) service.destroy();
    }

    @Test
    public void drainSumsOverScreenOffAndOnAndIsSaved() throws Exception {
        // The level starts at 80 and reads 75 when the screen goes off 600 s later, then 73 when
        // it comes on after 3600 s. So field 2 is 600 and field 4 is 5 (80 − 75), field 6 is 3600
        // and field 7 is 2 (75 − 73), and field 5 is the current 73.
        level(80);
        charging(false);
        create();
        level(75);
        send(Intent.ACTION_SCREEN_OFF, 600);
        level(73);
        send(Intent.ACTION_SCREEN_ON, 3600);
        // The saving thread's 30-second pause ends now.
        service.get().saving_thread.interrupt();
        // Waits for both the full nine fields and the screen-off time, because the file can be
        // absent or hold an older save.
        waitFor(() -> {
            try {
                return saved().length == 9 && saved()[6].equals("3600");
            } catch (Exception e) {
                return false;
            }
        });
        String[] s = saved();
        assertEquals("600", s[2]);
        assertEquals("5", s[4]);
        assertEquals("2", s[7]);
        assertEquals("73", s[5]);
    }

    @Test
    public void reloadsTotalsInFileOrder() throws Exception {
        level(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        long now = ShadowSystem.currentTimeMillis() / 1000;
        // In the saved file, fields 0 and 3 are times and fields 1 and 5 are levels.
        Files.write(stats().toPath(), ((now - 700) + " 64 100 " + (now - 60) + " 3 61 200 4 50").getBytes());
        create();
        // The first field becoming "now" shows that the service has written the file again after
        // loading it.
        waitFor(() -> {
            try {
                return saved()[0].equals("" + now);
            } catch (Exception e) {
                return false;
            }
        });
        // The totals come back in their places; the screen-on interval starts at the service's start,
        // not at the saved on_time.
        assertEquals(now + " 60 100 " + now + " 3 60 200 4 50", String.join(" ", saved()));
    }

    @Test
    public void notificationFollowsPrefsMode() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        level(50);
        charging(false);
        // In CHARGING mode, no notification is shown while discharging. One appears after the
        // power is connected and is gone once the power is disconnected.
        mainPrefs(true, "CHARGING", false);
        create();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        charging(true);
        send(Intent.ACTION_POWER_CONNECTED, 1);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                && "Battery charging rate: 450 mA  (32\u00B0C)".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle()));
        charging(false);
        send(Intent.ACTION_POWER_DISCONNECTED, 1);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        service.destroy();

        // ALWAYS posts an ongoing notification. cancelAll clears it so that the check at the end
        // sees only the next service's notifications.
        mainPrefs(true, "ALWAYS", false);
        create();
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        service.destroy();
        nm.cancelAll();

        // With the notification pref off, nothing is posted even in ALWAYS mode.
        mainPrefs(false, "ALWAYS", false);
        create();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationPassThatFailsStillPauses() throws Exception {
        mainPrefs(true, "ALWAYS", false);
        // An unreadable current makes each notification pass fail. Two or fewer passes in one
        // second shows the loop still pauses between passes.
        setNode("/sys/class/power_supply/battery/current_now", "unknown");
        create();
        Thread.sleep(1000);
        assertTrue("passes: " + service.get().check, service.get().check <= 2);
    }

    @Test
    public void unpluggedAtNinetyEightResetsWhenAsked() throws Exception {
        mainPrefs(false, "ALWAYS", true);
        level(90);
        charging(true);
        // Non-zero values are saved first, so the zeros at the end show a reset and not leftover
        // data.
        Files.write(stats().toPath(), "1 2 3 4 5 6 7 8 9".getBytes());
        create();
        // Charging from 90 and then unplugging at 98 an hour later, with reset_stats_at_hundred
        // on, shows a toast, deletes the stats file and starts the service again.
        send(Intent.ACTION_POWER_CONNECTED, 1);
        level(98);
        charging(false);
        send(Intent.ACTION_POWER_DISCONNECTED, 3600);
        assertEquals("Resetting radon battery service !", ShadowToast.getTextOfLatestToast());
        assertFalse(stats().exists());
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.destroy();
        // The fresh service writes zeros for both durations and drops and for field 8.
        create();
        waitFor(stats()::exists);
        String[] s = saved();
        assertEquals("0 0 0 0 0", s[2] + " " + s[4] + " " + s[6] + " " + s[7] + " " + s[8]);
    }
}
