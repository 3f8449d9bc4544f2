/*
 * A started service adds a non-focusable TextView overlay at the top left of the screen and fills
 * it with the CPU temperature, battery temperature and GPU clock. A background thread polls the
 * nodes through MainActivity's first root shell once a second and posts each new text to the
 * view's thread. The volatile running flag is shared by that thread and onDestroy, which clears it
 * and then removes the view.
 */
package com.solbera.radon.dashboard;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;
import com.solbera.radon.util.paths;

/**
 * The floating monitor: an overlay window over other apps with the CPU and battery temperature
 * and the GPU frequency, refreshed every second until the service stops.
 */
public class floating_window extends Service {
    WindowManager wm;
    TextView tv;
    /**
     * The polling thread reads this flag and the main thread writes it, hence volatile; the loop
     * also clears it itself when a read fails.
     */
    volatile boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        tv = new TextView(this);
        tv.setTextColor(getResources().getColor(R.color.white, null));
        tv.setBackgroundColor(getResources().getColor(R.color.colorPrimary, null));
        tv.setPadding(12, 6, 12, 6);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        wm.addView(tv, params);
        running = true;
        final ShellHelper sh = MainActivity.sh1;
        new Thread() {
            public void run() {
                while (running) {
                    try {
                        // Only the battery node's first two characters are shown, as whole
                        // degrees. The GPU node is in Hz, so 450000000 shows as 450 MHz.
                        final String s = "CPU " + sh.readOneLine("/sys/class/thermal/thermal_zone12/temp") + "\u00B0C  "
                                + "Battery " + sh.readOneLine(paths.battery_temp).substring(0, 2) + "\u00B0C  "
                                + "GPU " + Long.parseLong(sh.readOneLine(paths.gpufreq_cur)) / 1000000 + " MHz";
                        // A view may only be changed on its own thread, so the polling thread
                        // hands the text over with post.
                        tv.post(new Runnable() {
                            public void run() {
                                tv.setText(s);
                            }
                        });
                        sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        running = false;
                    }
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        running = false;
        wm.removeView(tv);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
