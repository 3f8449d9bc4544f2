/*
 * Edits one display colour profile, named by the intent's "profile" extra, through six seek bars:
 * red, green and blue plus saturation, value and contrast. On open it restores the profile's saved
 * progress from shared preferences when both its script and its saved values exist; otherwise it
 * reads the live kcal sysfs files through the shared root shell. Saving stores the progresses and
 * display name under keys prefixed with the profile name. It then writes a shell script in the
 * app's files directory that echoes those values back into the sysfs files. Reset deletes that
 * script, so the next open falls back to the live values.
 */
package com.solbera.radon.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Scanner;

/*
Saturation, value and contrast seek bars hold the kcal value minus 225.
*/
public class displaysoftpop extends Activity implements SeekBar.OnSeekBarChangeListener
{
    final String logtag = "displaysoftpop";
    RelativeLayout rl1, rl2;
    SeekBar sb1, sb2, sb3, sb4, sb5, sb6;
    TextView tv1, tv2, tv3, tv4, tv5, tv6;
    Button b1, b2;
    ImageView ivreset;
    /**
     * Shell taken from MainActivity.sh2; it runs the cat reads and the rm calls, so MainActivity
     * must have set it before this activity opens.
     */
    ShellHelper secondaryShell;
    EditText et;

    String device = "kenzo";

    //kcal paths for kenzo
    final String rgb_path = "/sys/devices/platform/kcal_ctrl.0/kcal";
    /**
     * Unlike the RGB file, which holds three numbers, each of these three files holds a single
     * number.
     */
    final String saturation_path = "/sys/devices/platform/kcal_ctrl.0/kcal_sat";
    final String value_path = "/sys/devices/platform/kcal_ctrl.0/kcal_val";
    final String contrast_path = "/sys/devices/platform/kcal_ctrl.0/kcal_cont";

    /**
     * Same preferences file that timepicker writes its hr_ and min_ keys to.
     */
    final String prefname = "display_soft_prefs";
    String profile ;
    /**
     * Checked directly in load_saved_profile to see whether the preferences XML exists yet.
     */
    final String prefspath = "/data/data/com.solbera.radon/shared_prefs/";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displaysoftpop);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.border,null));
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent,null));

        // Used both as the key prefix for every preference and in the script file name, so each
        // profile gets its own keys and script.
        profile = this.getIntent().getStringExtra("profile");

        secondaryShell = MainActivity.sh2;

        Log.d(logtag, profile);

        et = findViewById(R.id.et);
        et.setText(profile);
        et.setSingleLine(true);

        sb1 = findViewById(R.id.sb1);
        sb2 = findViewById(R.id.sb2);
        sb3 = findViewById(R.id.sb3);
        sb4 = findViewById(R.id.sb4);
        sb5 = findViewById(R.id.sb5);
        sb6 = findViewById(R.id.sb6);
        sb1.setOnSeekBarChangeListener(this);
        sb2.setOnSeekBarChangeListener(this);
        sb3.setOnSeekBarChangeListener(this);
        sb4.setOnSeekBarChangeListener(this);
        sb5.setOnSeekBarChangeListener(this);
        sb6.setOnSeekBarChangeListener(this);

        tv1 = findViewById(R.id.tv4);
        tv2 = findViewById(R.id.tv5);
        tv3 = findViewById(R.id.tv6);
        tv4 = findViewById(R.id.tv7);
        tv5 = findViewById(R.id.tv8);
        tv6 = findViewById(R.id.tv9);

        b1 = findViewById(R.id.b1);
        b2 = findViewById(R.id.b2);

        rl1 = findViewById(R.id.rl1);
        rl2 = findViewById(R.id.rl2);

        ivreset = findViewById(R.id.ivreset);
        ivreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(displaysoftpop.this)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to reset this profile ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the script is removed and only the display name is
                                // restored; the R/G/B/S/V/C ints stay. Without the script,
                                // load_saved_profile returns false next time, so the live sysfs
                                // values are shown instead.
                                secondaryShell.executor("rm " + shellQuote(getFilesDir() + "/display_soft_" + profile + ".sh"));
                                SharedPreferences.Editor editor = getSharedPreferences(prefname, Context.MODE_PRIVATE).edit();
                                editor.putString(profile+"user_name",profile);
                                editor.apply();
                                Toast.makeText(displaysoftpop.this, "Resetting this profile", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        rl2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Setting even an empty listener makes rl2 clickable, so taps on it are consumed and do
        // nothing instead of closing the popup.
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Saved values win; the live hardware values are read only when no complete saved profile
        // exists.
        if(!load_saved_profile())
            load_current_values();

        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save the current seekbar progresses as well
                SharedPreferences.Editor editor = getSharedPreferences(prefname, Context.MODE_PRIVATE).edit();
                // Stored as raw progress, so S, V and C keep the 225 offset. For example, a
                // saturation of 255 is stored as 30.
                editor.putInt(profile+"R",sb1.getProgress());
                editor.putInt(profile+"G",sb2.getProgress());
                editor.putInt(profile+"B",sb3.getProgress());
                editor.putInt(profile+"S",sb4.getProgress());
                editor.putInt(profile+"V",sb5.getProgress());
                editor.putInt(profile+"C",sb6.getProgress());
                editor.putString(profile+"user_name",et.getText().toString());
                editor.apply();
                // Preferences are written before the script, and load_saved_profile needs both to
                // exist.
                generate_script();
                finish();
            }
        });
    }

    private void generate_script()
    {
        String scriptname = "/display_soft_" + profile + ".sh";
        // The old script is deleted through the root shell before the new one is written to the
        // same path.
        secondaryShell.executor("rm " + shellQuote(getFilesDir() + "/display_soft_" + profile + ".sh"));

        File file = new File(getFilesDir()+scriptname );

        try
        {
            FileOutputStream fOut = new FileOutputStream(file);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fOut));
            bw.write("#!/sbin/sh");
            bw.newLine();
            // For example, progresses 256, 230 and 200 write: echo "256 230 200" > the kcal file.
            bw.write("echo \"" + sb1.getProgress() +" "+ sb2.getProgress() +" "+ sb3.getProgress() + "\" > " + rgb_path);
            bw.newLine();
            // The 225 offset is added back here. A progress of 30 writes 255.
            bw.write("echo " + (sb4.getProgress() + 225) + " > " + saturation_path);
            bw.newLine();
            bw.write("echo " + (sb5.getProgress() + 225) + " > " + value_path);
            bw.newLine();
            bw.write("echo " + (sb6.getProgress() + 225) + " > " + contrast_path);
            bw.newLine();
            bw.close();
            fOut.close();
            // The script is only written here, not run; the code shown never runs it.
            Toast.makeText(this, "Saved !", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Toast.makeText(this, "Error !", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private static String shellQuote(String arg)
    {
        // Wraps the argument in single quotes and turns each embedded quote into '\''. For
        // example, a'b becomes 'a'\''b', so the shell treats the whole path as one word.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    private void load_current_values()
    {
        String s = secondaryShell.executor("cat " + rgb_path);
        // Any run of non-digits acts as a separator, so output such as "256 230 200" followed by a
        // newline yields 256, 230 and 200. If the output has fewer numbers than needed, nextInt
        // throws, and nothing here catches it.
        Scanner scan = new Scanner(s).useDelimiter("[^0-9]+");
        int red = scan.nextInt();
        sb1.setProgress(red);
        int green = scan.nextInt();
        sb2.setProgress(green);
        int blue = scan.nextInt();
        sb3.setProgress(blue);

        s = secondaryShell.executor("cat " + saturation_path);
        scan = new Scanner(s).useDelimiter("[^0-9]+");
        int saturation = scan.nextInt();
        // Removes the offset so the bar shows the value relative to 225. A file value of 255
        // becomes progress 30.
        sb4.setProgress(saturation - 225);

        s = secondaryShell.executor("cat " + value_path);
        scan = new Scanner(s).useDelimiter("[^0-9]+");
        int value = scan.nextInt();
        sb5.setProgress(value - 225);

        s = secondaryShell.executor("cat "+ contrast_path);
        scan = new Scanner(s).useDelimiter("[^0-9]+");
        int contrast = scan.nextInt();
        sb6.setProgress(contrast - 225);
    }

    private boolean load_saved_profile()
    {
        boolean result = false;
        // Returns true only when three things hold: the script exists, the preferences XML exists,
        // and an R value was saved.
        File file1 = new File(getFilesDir() + "/display_soft_" + profile + ".sh");
        if (file1.exists())
        {
            File file = new File(prefspath + prefname + ".xml");
            if (file.exists())
            {
                SharedPreferences editor = getSharedPreferences(prefname, Context.MODE_PRIVATE);
                // Falls back to the profile name itself when no custom name was saved.
                et.setText(editor.getString(profile+"user_name",profile));
                // 999 is only a marker meaning no R key was stored. Once R exists, the other five
                // are read with 0 as their default.
                if(editor.getInt(profile+"R",999) != 999)
                {
                    sb1.setProgress(editor.getInt(profile+"R",0));
                    sb2.setProgress(editor.getInt(profile+"G",0));
                    sb3.setProgress(editor.getInt(profile+"B",0));
                    sb4.setProgress(editor.getInt(profile+"S",0));
                    sb5.setProgress(editor.getInt(profile+"V",0));
                    sb6.setProgress(editor.getInt(profile+"C",0));
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        Log.d(logtag,"seek bar progresschanged");
        switch (seekBar.getId())
        {
            case R.id.sb1:
                Log.d(logtag,"sb1 progress changed");
                tv1.setText("" + progress);
                break;
            case R.id.sb2:
                Log.d(logtag,"sb2 progress changed");
                tv2.setText("" + progress);
                break;
            case R.id.sb3:
                Log.d(logtag,"sb3 progress changed");
                tv3.setText("" + progress);
                break;
            case R.id.sb4:
                Log.d(logtag,"sb1 progress changed");
                tv4.setText("" + progress);
                break;
            case R.id.sb5:
                Log.d(logtag,"sb2 progress changed");
                tv5.setText("" + progress);
                break;
            case R.id.sb6:
                Log.d(logtag,"sb3 progress changed");
                tv6.setText("" + progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }
}
