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
import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;
import com.solbera.radon.util.paths;

/**
 * Popup with each core's current frequency.
 */
public class corespop extends Activity {
    RelativeLayout rl1, rl2;
    TextView tv, tv_head;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displayhardpop);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.border, null));
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, null));
        tv_head = (TextView) findViewById(R.id.tv3);
        tv_head.setText("CPU cores");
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
        ShellHelper sh = MainActivity.sh1;
        int cores = sh.executor(paths.check_no_of_cores).split("\n").length;
        String s = "";
        for (int i = 0; i < cores; i++) {
            // An offline core has no readable frequency.
            String khz = sh.readOneLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
            s += "Core " + i + ": " + (khz.isEmpty() ? "offline" : Integer.parseInt(khz) / 1000 + " MHz") + (i < cores - 1 ? "\n" : "");
        }
        tv.setText(s);
    }
}
