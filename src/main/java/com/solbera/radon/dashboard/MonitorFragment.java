/*
 * Polls system state on three background threads and shows it on the dashboard's cards, pie charts
 * and progress bars. One thread reads CPU load and temperatures every 700 ms. Another reads RAM
 * and ZRAM every 4000 ms, and a third reads GPU, battery and profile status every 4000 ms. Each
 * thread shell-reads `/proc` and sysfs, stores the results in fields, and then posts a Runnable
 * that copies them into views on the UI thread. All three loops run while the shared `monitor`
 * flag is true. The flag is set in `onCreateView` and `onResume` and cleared in `onPause`. A
 * switch starts or stops a floating-window service, and the cards open detail activities.
 */
package com.solbera.radon.dashboard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.kyleduo.switchbutton.SwitchButton;
import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The `AdapterView.OnItemSelectedListener` callbacks at the bottom are empty, so selection events
 * have no effect here.
 */
public class MonitorFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    public final String logtag = "MonitorFragment";

    TextView tv1, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12, tv13, tv14, tv15, tv16, tv2g, tv3g, tv272b, tv273b, tv162g, tv163g, tv164g;
    ProgressBar p1, p2, p3, pb;
    CardView cv1, cv2, cv3, cv4, cv5;
    DecimalFormat df;
    SwitchButton sw1;
    FragmentActivity fav;
    Intent floating_intent;
    public final String gpufreq_load = "/sys/class/kgsl/kgsl-3d0/devfreq/gpu_load";
    /**
     * Each grep returns one `/proc/meminfo` line, such as `MemTotal: 3809280 kB`. The memory
     * thread splits it on non-digits and reads the first number, which is in kB.
     */
    public final String memtotal = "grep MemTotal /proc/meminfo";
    public final String memfree = "grep MemFree /proc/meminfo";
    public final String memcached = "grep Cached /proc/meminfo";
    public final String zramtotal = "grep SwapTotal /proc/meminfo";
    public final String zramfree = "grep SwapFree /proc/meminfo";
    public final String battery_current = "/sys/class/power_supply/battery/current_now";
    public final String battery_health = "/sys/class/power_supply/battery/health";
    public final String battery_volt = "/sys/class/power_supply/battery/voltage_now";
    /**
     * `status_monitor` runs this command, stores its output in `status1`, and the battery/GPU
     * thread colours that label by whether it contains "Radon".
     */
    public final String kernel_version = "uname -r";

    Animation animation2;
    /**
     * This is the loop condition for all three polling threads. Clearing it lets each loop finish
     * its current pass and then exit.
     */
    Boolean monitor;
    /**
     * Background threads write these strings and UI Runnables read them. The leading newlines push
     * each value down to the matching line of a multi-line label.
     */
    String battery1, battery2, battery3, cpu_temp, battery_temp, status1, status2, status3, status4, gpu1, gpu2, gpu3;
    BatteryManager bm;
    /**
     * The handles are kept so that `onResume` can check `isAlive()` and restart only the loops
     * that have ended.
     */
    Thread cpu_thread, memory_thread, battery_gpu_thread;
    PieChart pc1;
    PieChart pc2;
    PieData data1;
    PieData data2;
    PieDataSet dataSet1;
    PieDataSet dataSet2;
    /**
     * Slices take colours in entry order. Index 0 colours the used slice and index 1 colours the
     * free slice in both charts.
     */
    ArrayList<Integer> colors;
    ArrayList<PieEntry> yvalues;
    Description d1;
    /**
     * `cpu_load` holds a percentage in 0–100 written by the CPU thread. `gpu_load` holds the
     * parsed content of the GPU load file.
     */
    int cpu_load, gpu_load;
    int cpu_temp_level, battery_temp_level;
    /**
     * `shellhelper1` serves the memory and battery/GPU threads. `shellhelper2` serves the CPU
     * thread and `status_monitor`, so two loops share each helper.
     */
    ShellHelper shellhelper1, shellhelper2;

    /**
     * The shell helpers are copied from `MainActivity`'s static fields once, at construction, so
     * those fields must already be set when the fragment is created.
     */
    public MonitorFragment() {
        cpu_load = 0;

        shellhelper1 = MainActivity.sh1;
        shellhelper2 = MainActivity.sh2;
    }

    /**
     * Views are bound first, then the switch listener, the colour list and the empty description
     * are set up. `prepare_pie_charts` uses the colours and description, and the memory thread
     * rebuilds datasets with the same colours, so they must exist before the threads start.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(logtag, "onCreate()");

        View vw = inflater.inflate(R.layout.fragment_monitor, container, false);
        fav = getActivity();
        floating_intent = new Intent(fav, com.solbera.radon.dashboard.floating_window.class);
        animation2 = AnimationUtils.loadAnimation(fav,R.anim.fade_more);
        tv1 = vw.findViewById(R.id.textView1);
        tv3 = vw.findViewById(R.id.textView20);
        tv4 = vw.findViewById(R.id.textView2);
        tv5 = vw.findViewById(R.id.textView17);
        tv6 = vw.findViewById(R.id.textView16);
        tv7 = vw.findViewById(R.id.textView9);
        tv8 = vw.findViewById(R.id.textView11);
        tv9 = vw.findViewById(R.id.textView12);
        tv10 = vw.findViewById(R.id.textView27);
        tv11 = vw.findViewById(R.id.textView29);
        tv12 = vw.findViewById(R.id.textView);
        tv13 = vw.findViewById(R.id.textView4);
        tv14 = vw.findViewById(R.id.textView7);
        tv15 = vw.findViewById(R.id.textView8);
        tv16 = vw.findViewById(R.id.textView32);
        tv2g = vw.findViewById(R.id.textView2g);
        tv3g = vw.findViewById(R.id.textView3g);
        tv272b = vw.findViewById(R.id.tv272b);
        tv273b = vw.findViewById(R.id.tv273b);
        tv162g = vw.findViewById(R.id.tv162g);
        tv163g = vw.findViewById(R.id.tv163g);
        tv164g = vw.findViewById(R.id.tv164g);
        p1 = vw.findViewById(R.id.progressBar2);
        p2 = vw.findViewById(R.id.progressBar3);
        p3 = vw.findViewById(R.id.progressBar4);
        pb = vw.findViewById(R.id.pb1);
        cv1 = vw.findViewById(R.id.cv6);
        cv2 = vw.findViewById(R.id.card_view);
        cv3 = vw.findViewById(R.id.cv5);
        cv4 = vw.findViewById(R.id.cv4);
        cv5 = vw.findViewById(R.id.cv7);
        pc1 = vw.findViewById(R.id.chart1);
        pc2 = vw.findViewById(R.id.chart2);
        sw1 = vw.findViewById(R.id.sw1);

        // The same Animation instance is attached to all five cards, so they fade together.
        cv2.setAnimation(animation2);
        cv3.setAnimation(animation2);
        cv1.setAnimation(animation2);
        cv4.setAnimation(animation2);
        cv5.setAnimation(animation2);

        bm = (BatteryManager) fav.getSystemService(Context.BATTERY_SERVICE);
        // The pattern pads to two integer digits and two decimals. For example, 4.123 is formatted
        // as "04.12".
        df = new DecimalFormat("00.00");
        monitor = true;
        // If the switch starts unchecked, any floating window left running from before is stopped.
        if (!sw1.isChecked())
            fav.stopService(floating_intent);
        sw1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Without overlay permission the switch is turned back off. That call
                    // re-enters this listener with `isChecked` false, which stops the service. The
                    // dialog then offers this package's overlay settings page.
                    if (!android.provider.Settings.canDrawOverlays(fav)) {
                        sw1.setChecked(false);
                        new AlertDialog.Builder(fav)
                                .setTitle("Draw over other apps")
                                .setMessage("You need to grant draw over other apps permission to use this feature.")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent myIntent = new Intent((Settings.ACTION_MANAGE_OVERLAY_PERMISSION), Uri.parse("package:" + fav.getPackageName()));
                                        startActivity(myIntent);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //do nothing
                                    }
                                })
                                .show();

                    } else {
                        // Permission is already granted, so the floating window service is started
                        // directly.
                        fav.startService(floating_intent);
                    }
                } else {
                    fav.stopService(floating_intent);
                }
            }
        });
        colors = new ArrayList<>();
        colors.add(0, getResources().getColor(R.color.violet_dark, null));
        colors.add(1, getResources().getColor(R.color.emerald_dark, null));

        // An empty `Description` text keeps the chart library from drawing its default description
        // label.
        d1 = new Description();
        d1.setText("");

        prepare_pie_charts();
        memory_monitor();
        cpufreq_all_cores();
        battery_gpu_monitor();
        prepare_card_clicks();
        return vw;
    }

    /**
     * Both charts get the same styling except for the centre text. They are seeded with
     * placeholder slices of 1500/500 and 128/128 so something renders before the memory thread's
     * first pass replaces the data. Because the charts use percent mode, the slices are drawn in
     * proportion to their values, and a value text size of 0 hides the numbers on them.
     */
    private void prepare_pie_charts() {
        pc1.setUsePercentValues(true);
        pc1.setHoleRadius(52f);
        // An alpha of 0 makes the hole fully transparent, so the card background shows through the
        // ring.
        pc1.setHoleColor(Color.argb(0, 255, 255, 255));
        pc1.setTransparentCircleRadius(60f);
        pc1.setTransparentCircleAlpha(25);
        pc1.getLegend().setEnabled(false);
        pc1.setDescription(d1);
        pc1.setEntryLabelTextSize(9);
        pc1.setCenterText("RAM");
        pc1.setCenterTextTypeface(Typeface.DEFAULT_BOLD);
        pc1.setCenterTextSize(11f);
        pc1.setCenterTextColor(Color.WHITE);
        pc1.setRotationEnabled(false);

        // ZRAM chart
        pc2.setUsePercentValues(true);
        pc2.setHoleRadius(52f);
        pc2.setHoleColor(Color.argb(0, 255, 255, 255));
        pc2.setTransparentCircleRadius(60f);
        pc2.setTransparentCircleAlpha(25);
        pc2.getLegend().setEnabled(false);
        pc2.setDescription(d1);
        pc2.setEntryLabelTextSize(9);
        pc2.setCenterText("ZRAM");
        pc2.setCenterTextTypeface(Typeface.DEFAULT_BOLD);
        pc2.setCenterTextSize(11f);
        pc2.setCenterTextColor(Color.WHITE);
        pc2.setRotationEnabled(false);

        // `yvalues` is a scratch field that is replaced with a new list for each dataset. The
        // charts keep their own datasets, so reassigning it does not touch the first chart.
        yvalues = new ArrayList<>();
        yvalues.add(new PieEntry(1500f, ""));
        yvalues.add(new PieEntry(500f, ""));
        dataSet1 = new PieDataSet(yvalues, "RAM");
        dataSet1.setColors(colors);
        dataSet1.setValueTextSize(0f);
        dataSet1.setSliceSpace(2f);
        data1 = new PieData(dataSet1);

        yvalues = new ArrayList<>();
        yvalues.add(new PieEntry(128f, ""));

        yvalues.add(new PieEntry(128f, ""));
        dataSet2 = new PieDataSet(yvalues, "ZRAM");
        dataSet2.setColors(colors);
        dataSet2.setValueTextSize(0f);
        dataSet2.setSliceSpace(2f);
        data2 = new PieData(dataSet2);

        pc1.setData(data1);
        pc2.setData(data2);
        pc1.invalidate();
        pc2.invalidate();
    }

    /**
     * The progress bar `pb` is hidden, and each of the four cards `cv1`–`cv4` gets a click that
     * opens its own detail activity. `cv5` is given no listener.
     */
    private void prepare_card_clicks() {
        pb.setVisibility(View.INVISIBLE);
        cv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(fav, com.solbera.radon.dashboard.batterypop.class));
            }
        });
        cv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(fav, com.solbera.radon.dashboard.corespop.class));
            }
        });
        cv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(fav, com.solbera.radon.dashboard.memorypop.class));
            }
        });
        cv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(fav, com.solbera.radon.dashboard.gpupop.class));
            }
        });
    }

    private int get_battery_percent() {
        // `BATTERY_PROPERTY_CAPACITY` gives the remaining charge as an integer percentage.
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Runs on the battery/GPU thread and fills `status1`–`status4` for the status card. It reads
     * the kernel release, the uptime and the selected CPU and display profiles from shared
     * preferences.
     */
    private void status_monitor() {
        final SharedPreferences editor1 = fav.getSharedPreferences("profile_prefs", Context.MODE_PRIVATE);
        int mode = editor1.getInt("profile", 0);
        status1 = shellhelper2.executor(kernel_version);
        // `/proc/uptime` starts with seconds and a fraction, e.g. "3725.40 7000.12". Splitting on
        // non-digits makes `nextInt` return the whole seconds, 3725, which `timestr` formats as
        // "1h 2m 5s".
        Scanner s = new Scanner(shellhelper2.executor("cat /proc/uptime")).useDelimiter("[^0-9]+");
        status2 = "\n" + timestr(s.nextInt());
        // Profile codes 1–3 map to fixed names. Codes 4 and 5 use a user-given name from their own
        // preference file, falling back to "Custom1" or "Custom2". Any code outside 0–5 leaves
        // `status3` holding its previous value.
        switch (mode) {
            case 0:
                status3 = "\n\nUnknown";
                break;
            case 1:
                status3 = "\n\nBattery";
                break;
            case 2:
                status3 = "\n\nBalance";
                break;
            case 3:
                status3 = "\n\nGaming";
                break;
            case 4:
                SharedPreferences ed = fav.getSharedPreferences("Custom1_prefs", Context.MODE_PRIVATE);
                status3 = "\n\n" + ed.getString("profile_name_user", "Custom1");
                break;
            case 5:
                SharedPreferences ed1 = fav.getSharedPreferences("Custom2_prefs", Context.MODE_PRIVATE);
                status3 = "\n\n" + ed1.getString("profile_name_user", "Custom2");
                break;
        }

        // The display profile works the same way. Its custom names are kept in
        // `display_soft_prefs`, and its text starts with three newlines so it lands one line below
        // the CPU profile.
        final SharedPreferences displayEditor1 = fav.getSharedPreferences("profile_prefs_display", Context.MODE_PRIVATE);
        int mode1 = displayEditor1.getInt("profile", 0);
        final SharedPreferences editor2 = getActivity().getSharedPreferences("display_soft_prefs", Context.MODE_PRIVATE);

        switch (mode1) {
            case 0:
                status4 = "\n\n\nUnknown";
                break;
            case 1:
                status4 = "\n\n\nEnhanced ( warm )";
                break;
            case 2:
                status4 = "\n\n\nEnhanced ( cool )";
                break;
            case 3:
                status4 = "\n\n\nStandard";
                break;
            case 4:
                status4 = "\n\n\n" + editor2.getString("Custom1user_name", "Custom1");
                break;
            case 5:
                status4 = "\n\n\n" + editor2.getString("Custom2user_name", "Custom2");
                break;
            case 6:
                status4 = "\n\n\n" + editor2.getString("Custom3user_name", "Custom3");
                break;
        }
    }

    /**
     * Starts the CPU thread. Each pass reads the aggregate `cpu` line of `/proc/stat`, works out
     * the load from the change since the last pass, reads the CPU and battery temperatures, posts
     * all of it to the UI, and sleeps 700 ms.
     */
    public void cpufreq_all_cores() {
        cpu_thread = new Thread() {
            public void run() {
                // These previous-sample counters are local to `run`, so each restarted thread
                // begins again from zero.
                int previdle = 0, prevtotal = 0;
                while (monitor) {
                    String c0;
                    try {
                        // If the shell call throws, the shells are refreshed through
                        // `MainActivity` and the read is tried once more.
                        c0 = shellhelper2.executor("grep 'cpu ' /proc/stat");
                    } catch (Exception e1) {
                        MainActivity.refresh_shells();
                        c0 = shellhelper2.executor("grep 'cpu ' /proc/stat");
                    }
                    try {
                        // The line looks like "cpu  4705 150 1120 16250 ...". The label has no
                        // digits and is skipped, so the first four numbers are user, nice, system
                        // and idle. Only these four fields make up `total`.
                        Scanner s = new Scanner(c0).useDelimiter("[^0-9]+");
                        int user = s.nextInt();
                        int nice = s.nextInt();
                        int system = s.nextInt();
                        int idle = s.nextInt();

                        int total = user + nice + system + idle;
                        int diffidle = idle - previdle;
                        int difftotal = total - prevtotal;
                        // CPU load is the share of non-idle time between two samples. For example,
                        // if the last pass saw idle 1000 and total 2000 and this one sees idle
                        // 1060 and total 2100, then difftotal is 100, diffidle is 60 and
                        // cpu_load = (100 - 60) * 100 / 100 = 40. The first pass compares
                        // against zero, so it shows the average since boot. A zero difftotal
                        // throws ArithmeticException, which the catch below turns into 0.
                        cpu_load = ((difftotal - diffidle) * 100 / (difftotal));
                        // A negative result, from counters lower than the previous sample, is
                        // shown as 10 instead.
                        if (cpu_load < 0)
                            cpu_load = 10;
                        previdle = idle;
                        prevtotal = total;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        cpu_load = 0;
                    }
                    // If the zone value does not parse, the bar uses 0, but the label still shows
                    // the raw string cpu_temp.
                    cpu_temp = shellhelper2.readOneLine("/sys/class/thermal/thermal_zone12/temp");
                    try {
                        // The whole file content is parsed as the bar level, so the bar is only
                        // meaningful when the zone reports plain degrees.
                        cpu_temp_level = Integer.parseInt(cpu_temp);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        cpu_temp_level = 0;
                    }
                    try {
                        // Only the first two characters are kept, so an output of "315" gives
                        // "31". Output shorter than two characters, or non-numeric output, falls
                        // back to "0".
                        battery_temp = (shellhelper2.executor("cat /sys/class/power_supply/battery/temp")).substring(0, 2);
                        battery_temp_level = Integer.parseInt(battery_temp);
                    } catch (Exception e) {
                        battery_temp = "0";
                        battery_temp_level = 0;
                    }

                    // The UI is posted to only while the fragment is attached and the host's
                    // default `toString` (class name plus hash) starts with the `MainActivity`
                    // class name.
                    if (getActivity() != null)
                        if (getActivity().toString().startsWith("com.solbera.radon.main.MainActivity")) {
                            fav.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        tv8.setText(cpu_load + "%");
                                        p1.setProgress(cpu_load);
                                        // The load bar is emerald below 30, `color40` from 30 to
                                        // 54, and `color60` at 55 and above. The CPU temperature
                                        // bar uses 45 and 50 as its limits, and the battery bar
                                        // uses 40 and 50.
                                        if (cpu_load < 30)
                                            p1.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.emerald_dark, null)));
                                        else if (cpu_load >= 30 && cpu_load < 55)
                                            p1.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color40, null)));
                                        else if (cpu_load >= 55)
                                            p1.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color60, null)));
                                        tv9.setText(cpu_temp + "\u00B0C");
                                        tv11.setText(battery_temp + "\u00B0C");
                                        p2.setProgress(cpu_temp_level);
                                        if (cpu_temp_level < 45)
                                            p2.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.emerald_dark, null)));
                                        else if (cpu_temp_level >= 45 && cpu_temp_level < 50)
                                            p2.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color40, null)));
                                        else if (cpu_temp_level >= 50)
                                            p2.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color60, null)));
                                        p3.setProgress(battery_temp_level);
                                        if (battery_temp_level < 40)
                                            p3.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.emerald_dark, null)));
                                        else if (battery_temp_level >= 40 && battery_temp_level < 50)
                                            p3.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color40, null)));
                                        else if (battery_temp_level >= 50)
                                            p3.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color60, null)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    try {
                        // This 700 ms pause sets the CPU card's refresh rate. It is also the
                        // longest delay before a cleared `monitor` flag stops this loop.
                        Thread.sleep(700);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        cpu_thread.start();
    }

    /**
     * Starts the memory thread. Every 4 s it reads `/proc/meminfo`, builds fresh RAM and ZRAM pie
     * data, and swaps that data into both charts on the UI thread.
     */
    public void memory_monitor() {
        memory_thread = new Thread() {
            public void run() {
                while (monitor) {
                    String a;
                    try {
                        a = shellhelper1.executor(memtotal);
                    } catch (Exception e1) {
                        MainActivity.refresh_shells();
                        a = shellhelper1.executor(memtotal);
                    }
                    try {
                        Scanner in = new Scanner(a).useDelimiter("[^0-9]+");
                        // Dividing kB by 1024 gives MB, with integer truncation. For example,
                        // 3809280 kB becomes 3720 MB.
                        int total = in.nextInt() / 1024;

                        a = shellhelper1.executor(memfree);
                        Scanner in1 = new Scanner(a).useDelimiter("[^0-9]+");
                        int temp = in1.nextInt();

                        a = shellhelper1.executor(memcached);
                        Scanner in2 = new Scanner(a).useDelimiter("[^0-9]+");
                        int cached = in2.nextInt();
                        // Cached memory counts as free. The two kB values are added before
                        // dividing, so 200000 + 1000000 = 1200000 kB becomes 1171 MB, and `used`
                        // is `total` minus that.
                        int free = (temp + cached) / 1024;

                        int used = total - free;
                        a = shellhelper1.executor(zramtotal);
                        Scanner in3 = new Scanner(a).useDelimiter("[^0-9]+");
                        // The SwapTotal and SwapFree lines give the ZRAM figures, also converted
                        // from kB to MB.
                        int ztotal = in3.nextInt() / 1024;

                        a = shellhelper1.executor(zramfree);
                        Scanner in4 = new Scanner(a).useDelimiter("[^0-9]+");
                        int zfree = in4.nextInt() / 1024;

                        int zused = ztotal - zfree;
                        // New lists, datasets and `PieData` objects are built each pass, replacing
                        // the field values. The Runnable below reads `data1` and `data2` only when
                        // it runs.
                        yvalues = new ArrayList<PieEntry>();
                        yvalues.add(new PieEntry(used, ""));
                        yvalues.add(new PieEntry(free, ""));
                        dataSet1 = new PieDataSet(yvalues, "RAM");
                        dataSet1.setColors(colors);
                        dataSet1.setValueTextSize(0f);
                        dataSet1.setSliceSpace(2f);
                        data1 = new PieData(dataSet1);

                        yvalues = new ArrayList<PieEntry>();
                        yvalues.add(new PieEntry(zused, ""));
                        yvalues.add(new PieEntry(zfree, ""));
                        dataSet2 = new PieDataSet(yvalues, "ZRAM");
                        dataSet2.setColors(colors);
                        dataSet2.setValueTextSize(0f);
                        dataSet2.setSliceSpace(2f);
                        data2 = new PieData(dataSet2);
                        if (getActivity() != null)
                            if (fav.toString().startsWith("com.solbera")) {
                                fav.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            pc1.setData(data1);
                                            pc2.setData(data2);
                                            pc1.invalidate();
                                            pc2.invalidate();
                                            tv5.setText(total + " MB");
                                            tv12.setText("\n" + used + " MB");
                                            // Values of 1000 MB or less get two extra leading
                                            // spaces. For example, 850 is shown as "  850 MB".
                                            if (free > 1000)
                                                tv13.setText("\n\n" + free + " MB");
                                            else
                                                tv13.setText("\n\n  " + free + " MB");

                                            // A total above 5 MB counts as ZRAM being present. The
                                            // shown total and used values then get 1 MB added, so
                                            // a `ztotal` of 511 shows as "512 MB", while the free
                                            // value is shown unchanged.
                                            if (ztotal > 5) {
                                                tv3.setText((ztotal + 1) + " MB");
                                                tv14.setText("\n" + (zused + 1) + " MB");
                                            } else {
                                                tv3.setText(ztotal + " MB");
                                                tv14.setText("\n" + (zused) + " MB");
                                            }
                                            tv15.setText("\n\n" + zfree + " MB");

                                            pc1.setVisibility(View.VISIBLE);
                                            // Without ZRAM, the chart is hidden and `tv16` is
                                            // shown in its place.
                                            if (ztotal > 5) {
                                                pc2.setVisibility(View.VISIBLE);
                                                tv16.setVisibility(View.INVISIBLE);
                                            } else {
                                                pc2.setVisibility(View.INVISIBLE);
                                                tv16.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        // The memory thread alone is given maximum priority. The other two threads keep the
        // default.
        memory_thread.setPriority(Thread.MAX_PRIORITY);
        memory_thread.start();
    }

    /**
     * Starts the battery/GPU thread. Every 4 s it reads GPU frequencies and load, battery current,
     * voltage and health, and profile status. It picks colours from thresholds and posts text and
     * colours together. An exception anywhere in the pass skips that pass's UI update.
     */
    public void battery_gpu_monitor() {
        battery_gpu_thread = new Thread() {
            public void run() {
                while (monitor) {
                    // All display strings are reset at the start of each pass.
                    battery1 = battery2 = battery3 = gpu1 = gpu2 = gpu3 = "";
                    try {
                        // Only the first three characters of each frequency file are parsed. For
                        // example, "450000000" gives 450, which is labelled as MHz.
                        int now = Integer.parseInt(shellhelper1.executor("cat /sys/devices/soc.0/1c00000.qcom,kgsl-3d0/devfreq/1c00000.qcom,kgsl-3d0/cur_freq").substring(0, 3));
                        int min = Integer.parseInt(shellhelper1.executor("cat /sys/devices/soc.0/1c00000.qcom,kgsl-3d0/devfreq/1c00000.qcom,kgsl-3d0/min_freq").substring(0, 3));
                        int max = Integer.parseInt(shellhelper1.executor("cat /sys/devices/soc.0/1c00000.qcom,kgsl-3d0/devfreq/1c00000.qcom,kgsl-3d0/max_freq").substring(0, 3));
                        try {
                            gpu_load = Integer.parseInt(shellhelper1.executor("cat /sys/class/kgsl/kgsl-3d0/devfreq/gpu_load"));
                        } catch (Exception e) {
                            gpu_load = 0;
                        }
                        int freq_color, load_color;
                        // The frequency is emerald when `now` is at most min plus half of max.
                        // With min 133 and max 450 the limit is 133 + 225 = 358, so 300 is emerald
                        // and 400 is `color40`.
                        if (now <= min + (max / 2))
                            freq_color = getResources().getColor(R.color.emerald, null);
                        else
                            freq_color = getResources().getColor(R.color.color40, null);
                        // GPU load is emerald up to 25 and `color40` above that. A load read that
                        // fails counts as 0.
                        if (gpu_load <= 25)
                            load_color = getResources().getColor(R.color.emerald, null);
                        else
                            load_color = getResources().getColor(R.color.color40, null);
                        gpu1 = now + " MHz";
                        gpu2 = "\n" + min + " MHz\n";
                        gpu2 += max + " MHz";
                        gpu3 = "\n\n\n" + gpu_load + "%";

                        int level = get_battery_percent();
                        String health = shellhelper1.executor("cat /sys/class/power_supply/battery/health");
                        battery1 = (level + "%");
                        // The kernel power-supply files report microamps and microvolts. So
                        // 1500000 becomes 1500 mA, and 4123000 / 1000000 = 4.123 is formatted as
                        // "04.12 V".
                        battery2 = "\n" + Integer.parseInt(shellhelper1.executor("cat /sys/class/power_supply/battery/current_now")) / 1000 + " mA\n";
                        battery2 += df.format(Float.parseFloat(shellhelper1.executor("cat /sys/class/power_supply/battery/voltage_now")) / 1000000) + " V\n";
                        battery3 = "\n\n\n" + health;
                        int level_color, health_color;
                        // Below 20% the level is `color60`, from 20% to 29% it is `color40`, and
                        // otherwise it is emerald.
                        if (level < 20)
                            level_color = getResources().getColor(R.color.color60, null);
                        else if (level < 30)
                            level_color = getResources().getColor(R.color.color40, null);
                        else
                            level_color = getResources().getColor(R.color.emerald, null);

                        // Only an exact "Good" counts as healthy. Any other text, including extra
                        // whitespace in the shell output, turns the label `color40`.
                        if (health.equals("Good"))
                            health_color = getResources().getColor(R.color.emerald, null);
                        else
                            health_color = getResources().getColor(R.color.color40, null);

                        int kernel_color, pcolor = 0, pp_color;
                        // This must run before the checks below, because they read `status1` and
                        // `status3`.
                        status_monitor();
                        if (status1.contains("Radon"))
                            kernel_color = getResources().getColor(R.color.emerald, null);
                        else
                            kernel_color = getResources().getColor(R.color.color40, null);
                        // A `pcolor` of 0 means no known profile matched, and the UI then leaves
                        // the label's current text colour alone.
                        if (status3.contains("Gaming"))
                            pcolor = getResources().getColor(R.color.color60, null);
                        else if (status3.contains("Battery"))
                            pcolor = getResources().getColor(R.color.emerald, null);
                        else if (status3.contains("Balance"))
                            pcolor = getResources().getColor(R.color.color40, null);
                        // pcolor may be assigned twice, so the Runnable reads this copy.
                        pp_color = pcolor;
                        if (getActivity() != null) {
                            if (getActivity().toString().startsWith("com.solbera.radon.main.MainActivity")) {
                                fav.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The colour locals are effectively final, so the
                                        // anonymous Runnable can capture them. It reads the string
                                        // fields only when it runs on the UI thread.
                                        tv4.setTextColor(freq_color);
                                        tv4.setText(gpu1);

                                        tv2g.setText(gpu2);
                                        tv3g.setTextColor(load_color);
                                        tv3g.setText(gpu3);
                                        tv10.setTextColor(level_color);
                                        tv10.setText(battery1);
                                        tv272b.setText(battery2);
                                        tv273b.setTextColor(health_color);
                                        tv273b.setText(battery3);
                                        tv6.setTextColor(kernel_color);
                                        tv6.setText(status1);
                                        tv162g.setText(status2);
                                        if (pp_color != 0)
                                            tv163g.setTextColor(pp_color);
                                        tv163g.setText(status3);
                                        tv164g.setText(status4);
                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        battery1 = "Error\n";
                        gpu1 = "Error\n";
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        battery_gpu_thread.start();
    }

    /**
     * Splits a number of seconds into hours, minutes and seconds. For example, 3725 gives 1 hour,
     * 125 seconds left over, then 2 minutes and 5 seconds, so "1h 2m 5s". Below 60 the double is
     * printed as is, so an int argument of 42 becomes "42.0s".
     */
    String timestr(double z) {
        int hr, min, sec;
        String st = "";
        if (z < 60)
            st = z + "s";
        else if (z >= 60 && z < 3600) {
            min = (int) z / 60;
            sec = (int) (z - (min * 60));
            st = min + "m " + sec + "s";
        } else if (z >= 3600) {
            hr = (int) z / 3600;
            min = (int) ((z - (hr * 3600)) / 60);
            sec = (int) (z - ((hr * 3600) + (min * 60)));
            st = hr + "h " + min + "m " + sec + "s";
        }
        return st;
    }

    /**
     * Sets the flag back on and restarts only the threads that have ended. A thread still sleeping
     * out its last pass after `onPause` sees the flag true again and carries on, so no duplicate
     * is started. Resuming always stops the floating window and unchecks the switch.
     */
    @Override
    public void onResume() {
        Log.d(logtag, "onResume()");
        monitor = true;
        if (!memory_thread.isAlive())
            memory_monitor();
        fav.stopService(floating_intent);
        sw1.setChecked(false);
        if (!cpu_thread.isAlive())
            cpufreq_all_cores();
        if (!battery_gpu_thread.isAlive())
            battery_gpu_monitor();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each loop exits after finishing its current pass and sleep. A pass already running may
        // still post one more UI update.
        monitor = false;
    }

    /**
     * Selection events are ignored. These empty bodies exist only to satisfy the listener
     * interface.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
