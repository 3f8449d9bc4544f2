/*
 * Shows the CPU or GPU undervolt table as a grid of buttons and lets the user edit one voltage at
 * a time. onCreate reads the table through MainActivity's shared shell, splits it into "label:
 * value" lines and builds one button per line, with view ids counting up from 7. Tapping a button
 * parses its current voltage and opens a numeric dialog. On Set, prepare_echo_string rebuilds the
 * whole table from every button's text, and update_value writes it, reads it back, and updates the
 * button and "prefs_misc" only when the read-back row matches. A checkbox stores the
 * "delayvoltage" flag in the same preferences.
 */
package com.solbera.radon.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;

import java.util.Scanner;

public class VoltageActivity extends Activity {

    RelativeLayout rl1, rl2;
    ShellHelper primaryShell;
    /**
     * Both tables are read with cat; uv_echo_path below is the matching file that new tables are
     * echoed into.
     */
    final String get_cpu_uv = "cat /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table", get_gpu_uv = "cat /sys/devices/system/cpu/cpu0/cpufreq/GPU_mV_table";
    String uv_string, uv_echo_path, title;
    boolean cpu = false;
    final String logtag = "VoltageActivity";
    /**
     * Counts the buttons built so far; after onCreate it equals the number of table lines, which
     * prepare_echo_string uses as its loop bound.
     */
    int j = 0;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.voltage_pop);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.border, null));
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, null));

        rl1 = findViewById(R.id.rl1);
        rl2 = findViewById(R.id.rl2);

        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        primaryShell = MainActivity.sh1;
        // The intent must carry a "type" extra, since equals is called on it; any value other than
        // "cpu" selects the GPU table.
        cpu = getIntent().getStringExtra("type").equals("cpu");
        title = cpu ? "CPU VOLTAGE" : "GPU VOLTAGE";

        // This first read's result is replaced in both branches below; its role is to trigger
        // MainActivity.refresh_shells() when the shell call throws.
        try {
            uv_string = primaryShell.executor(get_cpu_uv);
        } catch (Exception e) {

            MainActivity.refresh_shells();
        }
        if (cpu) {
            uv_string = primaryShell.executor(get_cpu_uv);

            uv_echo_path = "/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table";

        } else {
            uv_string = primaryShell.executor(get_gpu_uv);

            uv_echo_path = "/sys/devices/system/cpu/cpu0/cpufreq/GPU_mV_table";

        }
        // Runs of CR and LF count as one break, so blank lines between entries produce no extra
        // buttons.
        final String[] lines = uv_string.split("[\\r\\n]+");
        // Screen density converts the dp sizes and margins below into pixels.
        float d = getResources().getDisplayMetrics().density;
        TextView tvh = new TextView(VoltageActivity.this);
        tvh.setTypeface(Typeface.DEFAULT_BOLD);
        tvh.setText(title);
        tvh.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams rlph = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlph.setMargins(0, 0, 0, (int) (10 * d));
        rlph.addRule(RelativeLayout.CENTER_HORIZONTAL);

        tvh.setLayoutParams(rlph);
        rl2.addView(tvh);

        for (String s : lines) {
            // Each line must contain ": "; a line without it leaves parts with a single element,
            // and parts[1] throws.
            final String[] parts = s.split(": ");
            Button b = new Button(VoltageActivity.this);
            b.setText(parts[0] + "\n" + parts[1]);
            // Voltage buttons use view ids starting at 7
            b.setId(j + 7);
            b.setTextSize(9);
            b.setBackground(getResources().getDrawable(R.drawable.buttonbg, null));
            b.setTextColor(Color.WHITE);
            b.setClickable(true);
            b.setPadding(0, 0, 0, 0);
            b.setForeground(getResources().getDrawable(R.drawable.abc_item_background_holo_dark, null));
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (85 * d), RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.setMargins((int) (5 * d), (int) (3 * d), (int) (2 * d), (int) (3 * d));

            // Buttons form rows of three; the second and third of a row sit RIGHT_OF the previous
            // button, id j + 6. Each row below the first is anchored BELOW an id from the row
            // above: id 8 (j = 1), then 10, 13, 16 and 19. For example, j = 4 goes below id 8 and
            // right of id 10 (j = 3). The branches end at j = 17, so later buttons get margins but
            // no placement rule.
            if (j > 0) {
                if (j < 3) {
                    rlp.addRule(RelativeLayout.RIGHT_OF, j + 6);

                    rlp.addRule(RelativeLayout.BELOW, tvh.getId());
                    rlp.setMargins((int) (5 * d), (int) (35 * d), (int) (2 * d), (int) (3 * d));

                } else if (j < 6) {

                    rlp.addRule(RelativeLayout.BELOW, 8);
                    if (j > 3)
                        rlp.addRule(RelativeLayout.RIGHT_OF, j + 6);
                } else if (j < 9) {
                    rlp.addRule(RelativeLayout.BELOW, 10);

                    if (j > 6)
                        rlp.addRule(RelativeLayout.RIGHT_OF, j + 6);
                } else if (j < 12) {
                    rlp.addRule(RelativeLayout.BELOW, 13);

                    if (j > 9)
                        rlp.addRule(RelativeLayout.RIGHT_OF, j + 6);
                } else if (j < 15) {
                    rlp.addRule(RelativeLayout.BELOW, 16);

                    if (j > 12)
                        rlp.addRule(RelativeLayout.RIGHT_OF, j + 6);
                } else if (j < 18) {
                    rlp.addRule(RelativeLayout.BELOW, 19);

                    if (j > 15)
                        rlp.addRule(RelativeLayout.RIGHT_OF, j + 6);
                }
            } else {
                rlp.addRule(RelativeLayout.BELOW, tvh.getId());
                rlp.setMargins((int) (5 * d), (int) (35 * d), (int) (2 * d), (int) (3 * d));
            }
            b.setLayoutParams(rlp);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button text is split on every non-digit run. A CPU label supplies two
                    // numbers before the voltage and a GPU label one, so those are skipped and the
                    // next number is taken as the current voltage.
                    Button bz = (Button) view;
                    String st = bz.getText().toString();
                    Scanner s = new Scanner(st).useDelimiter("[^0-9]+");
                    if (cpu) {

                        s.nextInt();
                        s.nextInt();
                    } else {
                        s.nextInt();
                    }
                    int curr_volt = s.nextInt();
                    take_input_in_dialog(curr_volt, view.getId(), parts[0]);
                }
            });
            rl2.addView(b);
            j++;

        }
        // With no saved value the checkbox starts checked, because getBoolean defaults to true.
        SharedPreferences et = getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
        CheckBox cb1 = new CheckBox(VoltageActivity.this);
        cb1.setText(R.string.voltage_delay_check);
        int[][] sd = new int[][]{
                new int[]{0}
        };
        int[] cl = new int[]{getResources().getColor(R.color.white, null)};
        ColorStateList csl1 = new ColorStateList(sd, cl);
        cb1.setButtonTintList(csl1);
        cb1.setTextColor(getResources().getColor(R.color.white, null));
        cb1.setTextSize(12);
        cb1.setTypeface(Typeface.DEFAULT_BOLD);
        cb1.setChecked(et.getBoolean("delayvoltage", true));
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors below the last button, whose id is lines.length + 6; for example, 10 lines give
        // buttons 7 to 16, and the checkbox sits below 16.
        rlp1.addRule(RelativeLayout.BELOW, lines.length + 6);
        rlp1.setMargins((int) (10 * d), (int) (10 * d), 0, 0);
        cb1.setLayoutParams(rlp1);
        rl2.addView(cb1);
        ImageView iv = new ImageView(VoltageActivity.this);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_info_outline_white, null));
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams((int) (24 * d), (int) (24 * d));
        rlp2.addRule(RelativeLayout.BELOW, lines.length + 6);
        // The 238dp left margin places the info icon beside the checkbox in the same row.
        rlp2.setMargins((int) (238 * d), (int) (14.5 * d), 0, 0);
        iv.setLayoutParams(rlp2);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(VoltageActivity.this, "Keep this enabled to delay applying voltages on boot by 90 seconds so that you get time to turn off apply on boot in case your previous settings were unstable.", Toast.LENGTH_LONG).show();
            }
        });
        rl2.addView(iv);
        rl2.setPadding((int) (8 * d), (int) (10 * d), (int) (8 * d), (int) (10 * d));
        // Each toggle is saved at once, so the flag does not depend on leaving the screen.
        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SharedPreferences.Editor et = getSharedPreferences("prefs_misc", Context.MODE_PRIVATE).edit();
                    et.putBoolean("delayvoltage", true);
                    et.apply();
                } else {
                    SharedPreferences.Editor et = getSharedPreferences("prefs_misc", Context.MODE_PRIVATE).edit();
                    et.putBoolean("delayvoltage", false);
                    et.apply();
                }

            }
        });

    }


    /**
     * Opens a dialog that cannot be dismissed outside its buttons, with a number-only field
     * prefilled with the current voltage. Set passes the parsed value, the button id and the label
     * to update_value.
     */
    private void take_input_in_dialog(int current_volt, final int id, final String label) {

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(Integer.toString(current_volt));
        input.setGravity(Gravity.CENTER);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Enter new value")
                .setView(input)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty or over-long number leaves the entry as it was.
                        try {
                            update_value(Integer.parseInt(input.getText().toString()), id, label);
                        } catch (NumberFormatException e) {
                        }
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })


                .setCancelable(false)
                .show();
    }

    /**
     * Writes the full rebuilt table, then re-reads it to confirm the change took effect before
     * touching the UI or preferences.
     */
    private void update_value(int new_val, int id, String prefix) {
        Button z = findViewById(id);
        String st = prepare_echo_string(new_val, id);
        int cz = 0;
        Log.d(logtag, st);

        // The whole table is written at once; the driver receives one value per row, in button
        // order.
        primaryShell.executor("echo " + st + " > " + uv_echo_path);
        if (cpu) {
            String check_str = primaryShell.executor(get_cpu_uv);
            Scanner s1 = new Scanner(check_str).useDelimiter("[^0-9]+");
            // The loop walks id - 6 rows, so cz ends as the voltage of the row belonging to this
            // button. For example, id 9 walks three rows and keeps the third row's voltage. CPU
            // rows skip two numbers per row here, GPU rows one.
            for (int i = 0; i < (id - 6); i++) {
                s1.nextInt();
                s1.nextInt();
                cz = s1.nextInt();
            }
            Log.d(logtag, check_str + "\n" + cz);
        } else {
            String check_str = primaryShell.executor(get_gpu_uv);
            Scanner s1 = new Scanner(check_str).useDelimiter("[^0-9]+");
            for (int i = 0; i < (id - 6); i++) {
                s1.nextInt();
                cz = s1.nextInt();
            }
            Log.d(logtag, check_str + "\n" + cz);
        }

        // If the read-back value differs, for example because the driver rejected or clamped it,
        // the button and the saved string stay unchanged.
        if (cz == new_val) {
            Log.d(logtag, "Change successful");
            z.setText(prefix + "\n" + new_val + " MV");
            SharedPreferences.Editor et = getSharedPreferences("prefs_misc", Context.MODE_PRIVATE).edit();
            // The stored value is the complete space-separated table as written, not just the
            // edited entry.
            et.putString(cpu ? "cpu_uv" : "gpu_uv", st);
            et.apply();
        }
    }


    /**
     * Rebuilds the whole voltage list from the buttons' texts, substituting new_val for the edited
     * button. For example, buttons showing 900, 950 and 1000 with id 8 set to 925 give "900 925
     * 1000 ", with a trailing space.
     */
    private String prepare_echo_string(int new_val, int id) {
        String res = "";
        for (int i = 0; i < j; i++) {
            if (id == (i + 7)) {
                res += new_val + " ";
            } else {
                Button b = findViewById(i + 7);
                String text = b.getText().toString();
                Scanner s = new Scanner(text).useDelimiter("[^0-9]+");
                // The same CPU/GPU skip rule as the click handler applies: the number after the
                // label's one or two numbers is the voltage.
                s.nextInt();
                if (cpu)
                    s.nextInt();

                res += s.nextInt() + " ";
            }
        }
        return res;
    }
}
