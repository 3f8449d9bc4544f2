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

import java.util.Scanner;

/**
 * Popup with the memory figures of /proc/meminfo in MB.
 */
public class memorypop extends Activity {
    RelativeLayout rl1, rl2;
    TextView tv, tv_head;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displayhardpop);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.border, null));
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, null));
        tv_head = (TextView) findViewById(R.id.tv3);
        tv_head.setText("Memory");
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
        // Each line reads "Name:   12345 kB"; kB / 1024 gives whole MB.
        String lines = MainActivity.sh1.executor("grep -E '^(MemTotal|MemFree|MemAvailable|Buffers|Cached|SwapTotal|SwapFree):' /proc/meminfo");
        String s = "";
        for (String line : lines.split("\n")) {
            if (line.isEmpty()) continue;
            String[] parts = line.split(":");
            int kb = new Scanner(parts[1]).useDelimiter("[^0-9]+").nextInt();
            s += (s.isEmpty() ? "" : "\n") + parts[0] + ": " + kb / 1024 + " MB";
        }
        tv.setText(s);
    }
}
