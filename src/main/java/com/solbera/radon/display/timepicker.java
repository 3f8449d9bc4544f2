/*
 * Shows a 24-hour time picker titled by the intent's "title" extra. On save, it stores the hour
 * and minute as two-digit strings in the display_soft_prefs file. Their keys are built from the
 * intent's "mode" extra, so each caller's mode gets its own pair of values.
 */
package com.solbera.radon.display;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solbera.radon.R;

import java.text.DecimalFormat;

public class timepicker extends Activity {
    final String logtag = "timepicker";
    Button b1, b2;
    RelativeLayout rl1, rl2;
    TimePicker tp1;
    TextView tv1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timepicker);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.border, null));
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, null));

        rl1 = findViewById(R.id.rl1);
        rl2 = findViewById(R.id.rl2);
        // Makes the inner layout only as large as its content inside a FrameLayout parent.
        rl2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Tapping the outer layout closes the picker without saving, the same as the b1 button.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tp1 = findViewById(R.id.tp1);

        b1 = findViewById(R.id.b1);
        b2 = findViewById(R.id.b2);

        tv1 = findViewById(R.id.tv1);
        tv1.setText(getIntent().getStringExtra("title"));

        tp1.setIs24HourView(true);

        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor sp = getSharedPreferences("display_soft_prefs", Context.MODE_PRIVATE).edit();
                // The "00" pattern pads single digits, so 7:05 is stored as "07" and "05".
                DecimalFormat formatter = new DecimalFormat("00");
                String hr = formatter.format(tp1.getHour());
                String min = formatter.format(tp1.getMinute());
                // If no "mode" extra was passed, concatenation yields the key "hr_null".
                sp.putString("hr_" + getIntent().getStringExtra("mode"), hr);
                sp.putString("min_" + getIntent().getStringExtra("mode"), min);
                sp.apply();
                finish();
            }
        });
    }
}
