/*
 * Base for the app's small popup activities. It sets the shared layout, gives the window the
 * border background and a transparent status bar, and looks up the title and text views that
 * subclasses fill once super.onCreate returns.
 */
package com.solbera.radon.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbera.radon.R;

/**
 * A popup with a title (tv_head) and a text (tv) on displayhardpop's layout; a tap outside the
 * panel closes it.
 */
public abstract class popup extends Activity {
    protected RelativeLayout rl1, rl2;
    protected TextView tv, tv_head;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displayhardpop);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.border, null));
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, null));
        // tv and tv_head stay null until these lookups run, so subclasses must call super.onCreate
        // before using them.
        tv_head = findViewById(R.id.tv3);
        tv = findViewById(R.id.tv2);
        rl1 = findViewById(R.id.rl1);
        rl2 = findViewById(R.id.rl2);
        // rl2 gets wrapping FrameLayout parameters, so it takes the size of its content.
        rl2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
