package com.solbera.radon.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbera.radon.R;
import com.solbera.radon.main.BatteryService;
import com.solbera.radon.main.MainActivity;

import java.text.DecimalFormat;
import java.util.Scanner;

/**
 * Popup with the screen-on and screen-off time and drain that BatteryService keeps in its stats
 * file.
 */
public class batterypop extends Activity {
    RelativeLayout rl1, rl2;
    TextView tv, tv_head;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displayhardpop);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.border, null));
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, null));
        tv_head = (TextView) findViewById(R.id.tv3);
        tv_head.setText("Battery usage");
        tv = (TextView) findViewById(R.id.tv2);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
