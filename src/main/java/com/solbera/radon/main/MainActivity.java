package com.solbera.radon.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.solbera.radon.R;
import com.solbera.radon.dashboard.MonitorFragment;
import com.solbera.radon.display.DisplayFragment;
import com.solbera.radon.gestures.GesturesFragment;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The start: opens the root shells, puts the device's profile files in place and shows the
 * Dashboard, Display and Gestures screens.
 */
public class MainActivity extends AppCompatActivity {
    final String logtag = "MainActivity";
    public static ShellHelper sh1, sh2;
    String device_name = "kenzo";
    final String[] titles = {"Dashboard", "Display", "Gestures"};

    /** Opens two new root shells; the screens read these fields when they are made. */
    public static void refresh_shells() {
        sh1 = new ShellHelper(1);
        sh2 = new ShellHelper(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens take their shells when they are made, which a restored state does in
        // super.onCreate.
        if (sh1 == null) refresh_shells();
        super.onCreate(savedInstanceState);
        copy_profile_files();
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new MonitorFragment();
                if (position == 1) return new DisplayFragment();
                return new GesturesFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    /** Copies rkc_profiles_<device>.sh and .xml from the assets to the files directory. */
    private void copy_profile_files() {
        for (String name : new String[]{"rkc_profiles_" + device_name + ".sh", "rkc_profiles_" + device_name + ".xml"}) {
            try (InputStream in = getAssets().open(name);
                 OutputStream out = new FileOutputStream(getFilesDir() + "/" + name)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } catch (Exception e) {
                Log.e(logtag, "could not copy " + name, e);
            }
        }
    }
}
