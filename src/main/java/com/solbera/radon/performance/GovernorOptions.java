/*
 * Shows and edits the tunables of one CPU governor for one core, and saves them per profile.
 * onCreate takes profile, governor, core and cluster from the intent and derives a preferences
 * name and a script name. create_gov_options lists the governor's sysfs directory through
 * MainActivity's second shell and builds, for each tunable, a name label, a value label below it
 * and an edit icon. Values come from saved preferences when that file exists, otherwise from
 * sysfs. Edits are written to sysfs at once and read back; pressing back saves all values to a
 * "_temp" preferences file and writes a "_temp.sh" script that re-applies them.
 */
package com.solbera.radon.performance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Scanner;

public class GovernorOptions extends AppCompatActivity {
    /**
     * params, tv_head, tv_foot and img_view are parallel by index: entry i is one tunable's name,
     * its value label and its edit icon.
     */
    ArrayList<String> params;
    ImageView[] img_view;
    TextView[] tv_head;
    TextView[] tv_foot;
    RelativeLayout rl1;
    int flag;
    final String logtag = "GovernorOptions";
    ShellHelper secondaryShell;
    String governor, scriptname, core, profile, prefname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_governor_options);
        profile = getIntent().getStringExtra("profile");
        governor = getIntent().getStringExtra("governor");
        core = getIntent().getStringExtra("core");
        setTitle(getIntent().getStringExtra("cluster") + " cluster governor");
        Log.d(logtag, "GovernorOptions class started");
        secondaryShell = MainActivity.sh2;
        rl1 = findViewById(R.id.rl1);
        Log.d(logtag, getIntent().getStringExtra("profile"));
        Log.d(logtag, getIntent().getStringExtra("cluster"));
        Log.d(logtag, getIntent().getStringExtra("governor"));
        Log.d(logtag, getIntent().getStringExtra("core"));
        // With profile "p", core "0" and governor "g", prefname becomes "p_govprefs_0_g" and
        // scriptname "p_govscript_0_g".
        prefname = profile + "_govprefs_" + core + "_" + governor;
        scriptname = profile + "_govscript_" + core + "_" + governor;
        create_gov_options();

    }

    private void create_gov_options() {
        Log.d(logtag, "Creating governor options now");
        params = new ArrayList<>();
        String c0 = secondaryShell.executor("ls " + quote("/sys/devices/system/cpu/cpu" + core + "/cpufreq/" + governor + "/"));
        // Tokens are runs of lowercase letters and underscores, so a file name containing digits
        // or capitals is split into several entries. At most 30 are taken, and the loop also stops
        // when next throws at the end of the listing.
        Scanner s = new Scanner(c0).useDelimiter("[^a-z_]+");
        int i = 0;
        while (i < 30) {
            try {
                params.add(i, s.next());
            } catch (Exception e) {
                break;
            }
            i++;
        }

        tv_head = new TextView[params.size()];
        tv_foot = new TextView[params.size()];
        img_view = new ImageView[params.size()];
        for (i = 0; i < params.size(); i++) {
            tv_head[i] = new TextView(this);
            tv_head[i].setText(params.get(i));
            tv_head[i].setTextSize(16);
            // Name labels take ids i + 5, so each one stacks BELOW the previous label (i + 4). The
            // value label and edit icon for entry i are placed BELOW id i + 5.
            tv_head[i].setId(i + 5);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (i == 0) {
                lp1.setMargins(50, 50, 0, 0);
            } else {
                lp1.addRule(RelativeLayout.BELOW, i + 4);
                lp1.setMargins(50, 150, 0, 0);
            }
            tv_head[i].setLayoutParams(lp1);
            tv_head[i].setTextColor(getResources().getColor(R.color.white, null));
            rl1.addView(tv_head[i]);


        }
        for (i = 0; i < params.size(); i++) {
            tv_foot[i] = new TextView(this);
            tv_foot[i].setTextSize(14);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.BELOW, i + 5);

            // Only the last value label gets a bottom margin, leaving space at the end of the
            // list.
            if (i == params.size() - 1) {
                lp1.setMargins(50, 20, 150, 50);
            } else {
                lp1.setMargins(50, 20, 150, 0);
            }
            tv_foot[i].setLayoutParams(lp1);
            tv_foot[i].setTextColor(getResources().getColor(R.color.white, null));

            rl1.addView(tv_foot[i]);


        }
        for (i = 0; i < params.size(); i++) {
            img_view[i] = new ImageView(this);
            img_view[i].setBackground(getResources().getDrawable(R.drawable.ic_edit_white, null));
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(60, 60);
            lp1.addRule(RelativeLayout.BELOW, i + 5);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp1.setMargins(0, 20, 70, 0);
            img_view[i].setLayoutParams(lp1);
            // A final copy of the index is needed because the listener outlives this loop
            // iteration.
            final int j = i;
            img_view[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    take_input_in_dialog(tv_head[j], governor, tv_foot[j]);
                }
            });
            rl1.addView(img_view[i]);

        }
        // The saved preferences file is looked up by absolute path; its existence alone decides
        // whether values come from preferences or from sysfs.
        File file = new File("/data/data/com.solbera.radon/shared_prefs/" + prefname + ".xml");
        if (file.exists()) {
            Log.d(logtag, "Prefs found, loading pref values");
            load_prefs();

        } else {
            Log.d(logtag, "No prefs found, loading current values");
            load_current_values();
        }


    }

    private void load_current_values() {
        Log.d(logtag, "Loading current values");
        for (int i = 0; i < params.size(); i++) {
            tv_foot[i].setText(secondaryShell.executor("cat " + quote("/sys/devices/system/cpu/cpu" + core + "/cpufreq/" + governor + "/" + params.get(i))));
        }
    }

    /**
     * Wraps the string in single quotes for the shell and turns each embedded quote into '\'' ;
     * for example, it's becomes 'it'\''s'.
     */
    private static String quote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * The entered text is echoed unchanged into the tunable and the file is read back. The write
     * path uses the gov argument, while the read-back path uses the governor field.
     */
    public void take_input_in_dialog(final TextView head, final String gov, final TextView foot) {

        final EditText input = new EditText(this);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Set new value")
                .setView(input)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newval = input.getText().toString();
                        String st1 = foot.getText().toString();
                        secondaryShell.executor("echo " + quote(newval) + " > " + quote("/sys/devices/system/cpu/cpu" + core + "/cpufreq/" + gov + "/" + head.getText()));
                        String st2 = secondaryShell.executor("cat " + quote("/sys/devices/system/cpu/cpu" + core + "/cpufreq/" + governor + "/" + head.getText()));
                        // The value label changes only when the read-back differs from what it
                        // showed before; a write the kernel ignored leaves the label as it was.
                        if (!st1.equals(st2)) {
                            foot.setText(st2);
                            flag = 1;
                            Log.d(logtag, "Something changed");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();
    }


    /**
     * Values are keyed by tunable name and go to prefname + "_temp". This is a different file from
     * the one load_prefs reads and the one create_gov_options checks for.
     */
    private void store_prefs() {
        Log.d(logtag, "Storing prefs now");
        SharedPreferences.Editor editor = getSharedPreferences(prefname + "_temp", MODE_PRIVATE).edit();
        for (int i = 0; i < params.size(); i++)
            editor.putString(tv_head[i].getText().toString(), tv_foot[i].getText().toString());
        editor.apply();
        generate_script();
    }

    /**
     * Writes a shell script that, for each tunable, runs chmod 644 on its sysfs file and then
     * echoes the shown value into it, with every path and value quoted. Any I/O error is reported
     * with a toast.
     */
    private void generate_script() {
        Log.d(logtag, "Generating script now");
        File file = new File("/data/data/com.solbera.radon/files/" + scriptname + "_temp.sh");
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            BufferedWriter bw = new BufferedWriter(myOutWriter);
            bw.write("#!/sbin/sh");
            bw.newLine();
            bw.write("echo \"governor script started\"");
            bw.newLine();
            for (int i = 0; i < params.size(); i++) {
                bw.write("chmod 644 " + quote("/sys/devices/system/cpu/cpu" + core + "/cpufreq/" + governor + "/" + tv_head[i].getText()));
                bw.newLine();
                bw.write("echo " + quote(tv_foot[i].getText().toString()) + " > " + quote("/sys/devices/system/cpu/cpu" + core + "/cpufreq/" + governor + "/" + tv_head[i].getText()));
                bw.newLine();
            }
            bw.write("echo \"governor script finished\"");
            bw.close();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to save !", Toast.LENGTH_SHORT).show();
        }

    }

    private void load_prefs() {
        Log.d(logtag, "Loading prefs now");
        SharedPreferences editor = getSharedPreferences(prefname, MODE_PRIVATE);
        // A tunable with no saved key gets an empty value label.
        for (int i = 0; i < params.size(); i++)
            tv_foot[i].setText(editor.getString(tv_head[i].getText().toString(), ""));

    }


    /**
     * Leaving with the back key is the only path here that saves preferences and the script;
     * onPause below does nothing beyond calling super.
     */
    @Override
    public void onBackPressed() {
        store_prefs();
        finish();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

}
