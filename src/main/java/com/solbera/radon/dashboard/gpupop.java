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
 * Popup with the GPU's current, minimum and maximum frequency, its load and the frequencies it
 * offers.
 */
public class gpupop extends Activity {
    RelativeLayout rl1, rl2;
    TextView tv, tv_head;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displayhardpop);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.border, null));
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, null));
        tv_head = (TextView) findViewById(R.id.tv3);
        tv_head.setText("GPU");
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
        String available = "";
        for (String hz : sh.executor(paths.available_frequencies_gpu).trim().split("\\s+"))
            available += (available.isEmpty() ? "" : ", ") + mhz(hz);
        tv.setText("Current: " + mhz(sh.readOneLine(paths.gpufreq_cur)) + " MHz\n"
                + "Minimum: " + mhz(sh.readOneLine(paths.gpufreq_min)) + " MHz\n"
                + "Maximum: " + mhz(sh.readOneLine(paths.gpufreq_max)) + " MHz\n"
                + "Load: " + sh.readOneLine("/sys/class/kgsl/kgsl-3d0/devfreq/gpu_load") + "%\n"
                + "Available: " + available + " MHz");
    }

    /** Hz to whole MHz, e.g. 450000000 gives 450. */
    private static long mhz(String hz) {
        return Long.parseLong(hz.trim()) / 1000000;
    }
}
