/*
 * Writes CPU and GPU voltage tables, given as the string extras "cpu" and "gpu", into sysfs files
 * through a shell helper 90 seconds after the service is started, then stops itself.
 */
package com.solbera.radon.main;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class DelayVoltageService extends Service {
    final String logtag = "DelayVoltageService";
    ShellHelper sh1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logtag,"DelayVoltageService started");
        final String cpu_uv = intent.getStringExtra("cpu");
        final String gpu_uv = intent.getStringExtra("gpu");
        Log.d(logtag, cpu_uv);
        Log.d(logtag, gpu_uv);
        sh1 = new ShellHelper(1);
        Handler handler = new Handler();
        // The Handler belongs to the thread running onStartCommand, and the write waits 90000 ms.
        // With START_NOT_STICKY, a service killed during that time is not recreated and the write
        // does not happen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                write_tables(sh1, intent);
                stopService(new Intent(DelayVoltageService.this, DelayVoltageService.class));
            }
        }, 90000);
        return START_NOT_STICKY;
    }

    /**
     * Writes the tables given as the extras "cpu" and "gpu"; values of 6 characters or fewer are
     * not written.
     */
    static void write_tables(ShellHelper sh1, Intent intent) {
        final String cpu_uv = intent.getStringExtra("cpu");
        final String gpu_uv = intent.getStringExtra("gpu");
        if(cpu_uv.length() > 6)
            sh1.executor("echo "+shellQuote(cpu_uv)+" > /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table");
        if(gpu_uv.length() > 6)
            sh1.executor("echo "+shellQuote(gpu_uv)+" > /sys/devices/system/cpu/cpu0/cpufreq/GPU_mV_table");
    }

    /**
     * Wraps the value in single quotes and turns each ' into '\'' so the shell takes it as one
     * literal word: a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
