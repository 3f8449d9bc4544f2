package com.solbera.radon.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solbera.radon.main.BatteryService;
import com.solbera.radon.main.MainActivity;
import com.solbera.radon.util.popup;

import java.text.DecimalFormat;
import java.util.Scanner;

/**
 * Popup with the screen-on and screen-off time and drain that BatteryService keeps in its stats
 * file.
 */
public class batterypop extends popup {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_head.setText("Battery usage");
        // The file holds nine numbers; the totals are the 3rd, 5th, 7th and 8th, as in
        // BatteryService's notification.
        String data = MainActivity.sh1.executor("cat " + getFilesDir() + "/" + BatteryService.filename);
        if (data.length() <= 10) {
            tv.setText("No battery stats yet.\nThey start with the battery service.");
            return;
        }
        Scanner s = new Scanner(data).useDelimiter("[^0-9]+");
        s.nextInt();
        s.nextInt();
        int sot = s.nextInt();
        s.nextInt();
        int sod = s.nextInt();
        s.nextInt();
        int soft = s.nextInt();
        int sofd = s.nextInt();
        tv.setText("Screen on: " + duration(sot) + ", " + sod + "% (" + rate(sod, sot) + "% / hr)\n"
                + "Screen off: " + duration(soft) + ", " + sofd + "% (" + rate(sofd, soft) + "% / hr)");
    }

    private static String duration(int seconds) {
        return seconds / 3600 + "h " + seconds / 60 % 60 + "m";
    }

    private static String rate(int drain, int seconds) {
        return new DecimalFormat("0.00").format(seconds == 0 ? 0 : drain * 3600.0 / seconds);
    }
}
