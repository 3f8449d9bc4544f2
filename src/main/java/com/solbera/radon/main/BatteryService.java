/*
 * Measures how long the screen stays on, how long it stays off and how long the device charges,
 * along with the battery percentage lost in each screen state. It keeps these totals across
 * restarts in a private file of nine numbers. Screen and power broadcasts close the running
 * interval, add its seconds and percentage drop to the totals, and open the next one. A background
 * thread started by save_data repeats the screen-on step every 30 seconds and rewrites the file. A
 * second thread reads that file every 5 seconds and shows hourly drain rates in an ongoing
 * notification.
 */
package com.solbera.radon.main;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.solbera.radon.R;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;

public class BatteryService extends Service {

    FileOutputStream outputStream;
    BroadcastReceiver power_receiver;
    BroadcastReceiver screen_receiver;
    public static final String logtag = "BatteryService";
    BatteryManager bm;
    ShellHelper shellhelper1;
    /**
     * Both flags are static, so they outlive one service instance and onCreate resets them. The
     * saving thread sets the first flag itself and clears it when its loop ends; save_data reads
     * it to decide between starting a thread and re-arming the running one.
     */
    private static boolean isThreadRunning;
    private static boolean isnotifThreadRunning;
    /**
     * Loop condition of the saving thread. save_data sets it, and it is cleared by onDestroy and
     * by any pass that finds the screen off or the device charging.
     */
    boolean battery_monitor = true;
    /**
     * Loop condition of the notification thread. stop_notification clears it, and the thread
     * clears it itself on a pass run with the screen off.
     */
    private static boolean notif;
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyMgr;

    /**
     * Interval start percentages plus running totals. The *_time totals are in seconds and the
     * *_drain totals in percentage points, where a positive drain means the level fell.
     */
    int off_percent,on_percent,screenon_time,screenoff_time,screenon_drain,screenoff_drain;
    /**
     * Epoch seconds that mark interval starts (off_time, on_time) and the plug-in and unplug
     * moments. charge_time is a total in seconds, added to at each unplug.
     */
    long off_time,on_time,pin_time,pout_time,charge_time;

    int pin_percent, pout_percent;
    PowerManager pm;
    String batterystatsdata;
    public static final String filename = "batterystatsdata";
    int check = 0;
    /**
     * Kernel battery files read by the notification thread. The current is shown divided by 1000
     * as mA, and only the first two characters of the temperature are shown, in °C.
     */
    public final String battery_current = "/sys/class/power_supply/battery/current_now";
    public final String battery_temp = "/sys/class/power_supply/battery/temp";
    /**
     * Setting values taken out of the shared-preferences XML. "" means the setting was not found,
     * which matches neither "true" nor "CHARGING".
     */
    String val_notif = "", val_notif_mode = "", val_reset_at_hundred = "";
    final int mNotificationId = 1;
    Thread notification_thread,saving_thread;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(logtag,"Starting onCreate");
        // Full path of the same file that openFileOutput writes by name; it is used to read the
        // file through shell cat.
        batterystatsdata = getFilesDir() + "/" + filename;
        Log.d(logtag, "batteryservice onCreate() called");
        isThreadRunning = false;
        isnotifThreadRunning = false;
        notif = false;
        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
        pm = (PowerManager)
                getSystemService(POWER_SERVICE);
        shellhelper1 = new ShellHelper(0);
        screenon_time = 0;
        screenoff_time = 0;
        screenon_drain = 0;
        screenoff_drain = 0;
        charge_time = 0;
        // Restores the totals and interval marks from the file. When the file is missing or short,
        // every field keeps the zero set above.
        load_data();
        // Opens the interval that matches the current screen state. off_time/off_percent mark the
        // start of a screen-off interval, and on_time/on_percent mark the start of a screen-on
        // one. It starts now, after load_data, so time while the service was not running is not
        // counted.
        if(pm.isInteractive()){
            on_time = System.currentTimeMillis()/1000;
            on_percent = get_battery_percent();
        }else if(!pm.isInteractive()){
            off_time = System.currentTimeMillis()/1000;
            off_percent = get_battery_percent();
            battery_monitor = false;
        }
        // If the device is already charging, the charge period counts from service start, so the
        // next unplug adds only the time since then.
        if(is_charging()) {
            pin_time = System.currentTimeMillis()/1000;
        }

        //register our receivers here

        IntentFilter screen_filter = new IntentFilter("android.intent.action.SCREEN_ON");
        screen_filter.addAction("android.intent.action.SCREEN_OFF");

        IntentFilter power_filter = new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED");
        power_filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");

        power_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The saving thread changes the same totals, so they are changed under one lock.
                synchronized (BatteryService.this) {
                    if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                        pin_time = System.currentTimeMillis() / 1000;
                        pin_percent = get_battery_percent();
                        // With the screen off, the screen-off interval is closed at the plug-in
                        // and reopened at once, so its totals up to this moment reach the file.
                        // For example, off at 1000 s with 80% and plugged in at 1600 s with 78%
                        // adds 600 s and 2 points.
                        if(!pm.isInteractive()){
                            on_time = System.currentTimeMillis()/1000;
                            on_percent = get_battery_percent();
                            screenoff_time += (on_time - off_time);
                            screenoff_drain += (off_percent - on_percent);
                            off_time = System.currentTimeMillis()/1000;
                            off_percent = get_battery_percent();
                        }
                        // Because the device now charges, the saving thread's next pass writes the
                        // file once and then stops looping, so the file holds the totals as they
                        // were at the plug-in.
                        save_data();
                        if (val_notif.equals("true") && val_notif_mode.equals("CHARGING"))
                            start_notification();
                    } else if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                        pout_time = System.currentTimeMillis() / 1000;
                        pout_percent = get_battery_percent();
                        // Puts back the totals saved at plug-in, which drops any screen changes
                        // made while charging. It also starts the current screen interval at the
                        // unplug time and percentage.
                        load_data_after_charging(); //only intital values for this run
                        charge_time += (pout_time-pin_time);
                        // load_data_after_charging already set off_time to the unplug time, so
                        // this adds about zero seconds and simply reopens the screen-off interval
                        // now.
                        if(!pm.isInteractive()){
                            on_time = System.currentTimeMillis()/1000;
                            on_percent = get_battery_percent();
                            screenoff_time += (on_time - off_time);
                            screenoff_drain += (off_percent - on_percent);
                            off_time = System.currentTimeMillis()/1000;
                            off_percent = get_battery_percent();
                        }
                        save_data();           //save data after charging to file
                        //stop the extra tmp thread here to save battery
                        if (val_notif.equals("true") && val_notif_mode.equals("CHARGING"))
                            stop_notification();
                        // With the reset setting on and the battery at 98% or more, the stats file
                        // is deleted and the service restarted. The new onCreate then finds no
                        // data and begins from zero totals.
                        if (check_reset_at_hundred() && get_battery_percent() >= 98) {
                            Toast.makeText(BatteryService.this, "Resetting radon battery service !", Toast.LENGTH_SHORT).show();
                            shellhelper1.executor("rm /data/data/com.solbera.radon/files/batterystatsdata");
                            Intent itt = new Intent(BatteryService.this, BatteryService.class);
                            stopService(itt);
                            Log.d(logtag, "restarting self");
                            startService(itt);
                        }
                    }
                }
            }
        };
        registerReceiver(power_receiver, power_filter);

        screen_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (BatteryService.this) {
                    // Closes the screen-on interval: on at 1000 s with 90% and off at 1900 s with
                    // 87% adds 900 s and 3 points. Nothing is written here; the saving thread's
                    // next pass sees the screen off, writes the file and stops.
                    if (intent.getAction().equals("android.intent.action.SCREEN_OFF")){
                        off_time = System.currentTimeMillis()/1000;
                        off_percent = get_battery_percent();
                        screenon_time += (off_time-on_time);
                        screenon_drain += (on_percent-off_percent);

                    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                        on_time = System.currentTimeMillis()/1000;
                        on_percent = get_battery_percent();
                        screenoff_time += (on_time-off_time);
                        screenoff_drain += (off_percent-on_percent);
                        //start persistent notification here
                        if (val_notif.equals("true") && val_notif_mode.equals("CHARGING")) {
                            if (is_charging()) start_notification();
                        } else if (val_notif.equals("true")) {
                            start_notification();
                        }
                        // Periodic saving resumes only off the charger; while charging, the totals
                        // are put back from the file at unplug.
                        if (!is_charging()) {
                            save_data();
                        }
                    }
                }
            }
        };
        registerReceiver(screen_receiver,screen_filter);
        save_data(); //create initial entry here, later entries generated during running by save_data()
        // Settings are read by grepping the app's shared-preferences XML through the shell, and a
        // result of 10 characters or fewer counts as not found. Boolean entries hold their value
        // in the value="..." attribute, and string entries hold it between > and </.
        String notif_line = shellhelper1.executor("grep battery_stats_notification /data/data/com.solbera.radon/shared_prefs/prefs_main.xml");
        String notif_mode_line = shellhelper1.executor("grep battery_stats_notif_mode /data/data/com.solbera.radon/shared_prefs/prefs_main.xml");
        // Without the notification setting, val_notif stays "" and the notification is neither
        // started nor stopped.
        if(notif_line.length() > 10) {
            val_notif = StringUtils.substringBetween(notif_line, "value=\"", "\" ");
            if(val_notif.equals("true")){
                if(notif_mode_line.length() > 10){
                    val_notif_mode = StringUtils.substringBetween(notif_mode_line, ">", "</");
                    if (val_notif_mode.equals("CHARGING")){
                        if (is_charging()) start_notification();
                        else stop_notification();
                    } else start_notification();
                } else start_notification();
            } else stop_notification();
        }
    }

    /**
     * Uses the same grep approach as onCreate. It returns true only when the entry is found and
     * its value is "true" in any letter case.
     */
    private boolean check_reset_at_hundred() {
        String reset_when_full = shellhelper1.executor("grep reset_stats_at_hundred /data/data/com.solbera.radon/shared_prefs/prefs_main.xml");
        if (reset_when_full.length() > 10) {
            val_reset_at_hundred = StringUtils.substringBetween(reset_when_full, "value=\"", "\" ");
            Log.d(logtag, "val_reset_at_hundred=" + val_reset_at_hundred);
            return val_reset_at_hundred.equalsIgnoreCase("true");
        }
        return false;
    }

    /**
     * Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * registering anything. A full battery also counts as charging, and no intent yields false.
     */
    private boolean is_charging(){
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = registerReceiver(null, ifilter);
        int status=0;
        if (batteryStatus != null) {
            status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }

    private int get_battery_percent(){
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Reads the nine numbers in the order save_data writes them: off_time, off_percent,
     * screenon_time, on_time, screenon_drain, on_percent, screenoff_time, screenoff_drain,
     * charge_time. Every run of non-digits is a delimiter, so a minus sign is dropped. A result of
     * 10 characters or fewer counts as no file and changes nothing.
     */
    private void load_data(){
        String c0 = shellhelper1.executor("cat " + batterystatsdata);
        if (c0.length() > 10) {
            Scanner s = new Scanner(c0).useDelimiter("[^0-9]+");
            off_time = s.nextInt();
            off_percent = s.nextInt();
            screenon_time = s.nextInt();
            on_time = s.nextInt();
            screenon_drain = s.nextInt();
            on_percent = s.nextInt();
            screenoff_time = s.nextInt();
            screenoff_drain = s.nextInt();
            charge_time = s.nextInt();
        }
    }

    /**
     * Reads the same layout but skips the interval marks and charge_time, which stay as they are
     * in memory; only the screen-on and screen-off totals are replaced.
     */
    private void load_data_after_charging(){
        String c0 = shellhelper1.executor("cat " + batterystatsdata);
        if (c0.length() > 10) {
            Scanner s = new Scanner(c0).useDelimiter("[^0-9]+");
            s.nextInt();
            s.nextInt();
            screenon_time = s.nextInt();
            s.nextInt();
            screenon_drain = s.nextInt();
            s.nextInt();
            screenoff_time = s.nextInt();
            screenoff_drain = s.nextInt();
            // The interval for the current screen state starts at the unplug moment rather than at
            // its stored start.
            if (pm.isInteractive()){
                Log.i(logtag, "Screen is on");
                on_time = pout_time;
                on_percent = pout_percent;
            } else if (!pm.isInteractive()){
                Log.i(logtag, "Screen is off");
                off_time = pout_time;
                off_percent = pout_percent;
            }
        }
    }

    /**
     * Starts the saving thread when none is running; otherwise it only re-arms the loop, which
     * also keeps a thread in its last sleep going. Each pass with the screen on and off the
     * charger closes and reopens the screen-on interval: on at 1000 s with 90% and a pass at 1030
     * s with 89% adds 30 s and 1 point, then restarts at 1030 s. Any other pass clears
     * battery_monitor, so it writes once and the loop ends after its sleep.
     */
    void save_data(){
        if(!isThreadRunning) {
            battery_monitor = true;
            saving_thread = new Thread() {
                @Override
                public void run() {
                    isThreadRunning = true;
                    while (battery_monitor) {
                        try {
                            synchronized (BatteryService.this) {
                                if (pm.isInteractive() && !is_charging()) {
                                    off_time = System.currentTimeMillis() / 1000;
                                    off_percent = get_battery_percent();
                                    screenon_time += (off_time - on_time);
                                    screenon_drain += (on_percent - off_percent);
                                    on_time = System.currentTimeMillis() / 1000;
                                    on_percent = get_battery_percent();
                                } else
                                    battery_monitor = false;
                                // MODE_PRIVATE replaces the whole file each time, so it always
                                // holds one line of nine numbers in load_data's order.
                                outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
                                String text = "" + off_time + " " + off_percent + " " + screenon_time + " " +
                                        on_time + " " + screenon_drain + " " + on_percent + " " + screenoff_time + " " +
                                        screenoff_drain + " " + charge_time;
                                outputStream.write(text.getBytes());
                                outputStream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            sleep(30 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared so that the next save_data call starts a new thread.
                    isThreadRunning = false;
                }
            };
            if (!saving_thread.isAlive())
                saving_thread.start();
        } else {
            battery_monitor = true;
        }
    }

    /**
     * Builds the notification once and reuses the builder, showing a placeholder title until the
     * thread's first pass replaces it.
     */
    private void start_notification() {

        ShellHelper sh=new ShellHelper(1);
        final DecimalFormat df = new DecimalFormat("00.00");

        if(mBuilder==null) {
            mBuilder = new NotificationCompat.Builder(this)
                    .setOngoing(true)
                    .setContentTitle("Generating, please wait...")
                    .setSmallIcon(R.drawable.ic_battery_charging_full_white_48dp)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            mNotifyMgr.notify(mNotificationId, mBuilder.build());

        }

        notif = true;

        // Interrupting ends the old thread before a new thread is started.
        if(isnotifThreadRunning){
            try {
                notification_thread.interrupt();
                notification_thread = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        notification_thread = new Thread (new Runnable() {
            @Override
            public void run() {
                isnotifThreadRunning = true;
                while(notif){
                    if(!pm.isInteractive())
                        notif = false;

                    check++;
                    // The figures come from the saved file, not the in-memory fields, so they can
                    // lag the totals by up to one 30-second save.
                    String op = shellhelper1.executor("cat " + batterystatsdata);
                    Scanner s = new Scanner(op).useDelimiter("[^0-9]+");

                    try {
                        s.nextInt();
                        s.nextInt();
                        double sot = s.nextInt();
                        s.nextInt();
                        int sod = s.nextInt();
                        s.nextInt();
                        double soft = s.nextInt();
                        int sofd = s.nextInt();

                        // Drain per hour is points divided by seconds, times 3600: 3 points over
                        // 900 s gives 12.00. Zero points over zero seconds gives NaN, which is
                        // shown as 0.0 below.
                        double perhr_on_drain = ((double) sod / sot) * 3600;
                        double perhr_off_drain = ((double) sofd / soft) * 3600;

                        String s1 = df.format(perhr_on_drain);
                        String s2 = df.format(perhr_off_drain);
                        if(s1.equals("NaN"))
                            s1 = "0.0";
                        if(s2.equals("NaN"))
                            s2 = "0.0";
                        // The current is read as an integer and divided by 1000 with integer
                        // division, so 1234567 shows as 1234 mA. Text that is not an integer sends
                        // the pass to the catch and leaves the notification as it was.
                        int rate = Integer.parseInt(sh.executor("cat " + battery_current));
                        String bt = "(0°C)";
                        try {
                            // Keeps the first two characters, so "345" shows as "34°C"; if the
                            // read fails, "(0°C)" stays.
                            bt = "  (" + sh.executor("cat " + battery_temp).substring(0, 2) + "°C)";
                        } catch (Exception e1) {
                        }
                        String crate = (rate/1000) + " mA";
                        String s3 = (is_charging())? "Battery charging rate: ":"Battery discharging rate: ";

                        mBuilder.setContentTitle(s3 + crate + bt)
                                .setContentText("Screen on: " + s1 + "% / hr & Screen off: " + s2 + "% / hr");
                        mNotifyMgr.notify(mNotificationId, mBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed pass waits as well, so the loop never spins.
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // A newer notification thread or onDestroy took over: this one ends.
                        return;
                    }
                }
            }
        });
        notification_thread.start();
    }

    /**
     * The thread checks the flag only between passes, so it stops after its current pass.
     */
    private void stop_notification() {
        notif = false;
        mNotifyMgr.cancel(mNotificationId);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, and onCreate then
     * resumes from the file.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        onTaskRemoved(intent);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(logtag, "On destroy called");
        super.onDestroy();
        // The saving thread exits after its current sleep; the notification thread ends now.
        battery_monitor = false;
        stop_notification();
        if (notification_thread != null) notification_thread.interrupt();
        // Once the receivers are unregistered, no screen or power change updates the totals.
        unregisterReceiver(power_receiver);
        unregisterReceiver(screen_receiver);
    }
}
