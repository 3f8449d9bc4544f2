/*
 * Lets the user view and change touch-gesture kernel settings (vibration strength, double-tap
 * wake, sweep-to-wake directions and sweep-to-sleep mode) by reading and writing sysfs files
 * through a shared shell helper. onCreateView reads each file once to set the starting state of
 * the widgets and then attaches listeners. The listeners that change a setting write the new value
 * to its file with echo and store it in the "prefs_gestures" SharedPreferences under vib, dt2w,
 * s2w or s2s. Vibration is shown as a percentage but written and stored as that percentage scaled
 * by 0.9. Sweep-to-wake is a four-bit mask built from four check boxes.
 */
package com.solbera.radon.gestures;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;

/**
 * The fragment itself receives seek bar events and checked changes from cb1 to cb4, so those
 * callbacks below share the fields set up in onCreateView.
 */
public class GesturesFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, CheckBox.OnCheckedChangeListener {
    SeekBar sb1;
    RadioButton cb5, cb6, cb7, cb8;
    ImageView iv1, iv2;
    Vibrator vibrator;
    Switch sw;
    /**
     * The static field is copied once, when the fragment is constructed, so MainActivity.sh2 must
     * already be set by then; every read and write in this class goes through this helper.
     */
    ShellHelper secondaryShell = MainActivity.sh2;
    FragmentActivity fav;
    CardView cv1, cv2, cv3, cv4;
    final String gesture_vibration_path = "/sys/android_touch/vib_strength";
    final String gesture_dt2w_path = "/sys/android_touch/doubletap2wake";
    final String gesture_s2w_path = "/sys/android_touch/sweep2wake";
    final String gesture_s2s_path = "/sys/android_touch/sweep2sleep";
    TextView tv;
    CheckBox cb1, cb2, cb3, cb4;
    /**
     * Stays null until onCreateView runs, so every listener depends on the view having been
     * created; each put is followed by apply() so the value is saved straight away.
     */
    SharedPreferences.Editor editor = null;

    public GesturesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.fragment_gestures, container, false);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        sb1 = vw.findViewById(R.id.sb1);
        sb1.setOnSeekBarChangeListener(this);
        tv = vw.findViewById(R.id.tv8);
        iv1 = vw.findViewById(R.id.iv1);
        iv2 = vw.findViewById(R.id.iv2);
        sw = vw.findViewById(R.id.sw1);
        cb1 = vw.findViewById(R.id.cb1);
        cb2 = vw.findViewById(R.id.cb2);
        cb3 = vw.findViewById(R.id.cb3);
        cb4 = vw.findViewById(R.id.cb4);
        cb5 = vw.findViewById(R.id.cb5);
        cb6 = vw.findViewById(R.id.cb6);
        cb7 = vw.findViewById(R.id.cb7);
        cb8 = vw.findViewById(R.id.cb8);
        cb1.setOnCheckedChangeListener(this);
        cb2.setOnCheckedChangeListener(this);
        cb3.setOnCheckedChangeListener(this);
        cb4.setOnCheckedChangeListener(this);
        cv1 = vw.findViewById(R.id.cv1);
        cv2 = vw.findViewById(R.id.cv2);
        cv3 = vw.findViewById(R.id.cv3);
        cv4 = vw.findViewById(R.id.cv4);
        fav = getActivity();
        Animation animation = AnimationUtils.loadAnimation(fav, R.anim.fade_less);
        cv1.setAnimation(animation);
        cv2.setAnimation(animation);
        cv3.setAnimation(animation);
        cv4.setAnimation(animation);
        editor = fav.getSharedPreferences("prefs_gestures", Context.MODE_PRIVATE).edit();
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the bar down by one, then writes the scaled value, for example progress 50
                // becomes 49 and 44 is written and stored. setProgress updates the label through
                // onProgressChanged, but not onStopTrackingTouch, so no test vibration runs here.
                int v1 = sb1.getProgress() - 1;
                sb1.setProgress(v1);
                v1 = (int) (v1 * 0.9);
                secondaryShell.executor("echo " + v1 + " > " + gesture_vibration_path);
                editor.putInt("vib", v1);
                editor.apply();
            }
        });
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the minus button but one step up, for example progress 49 becomes 50 and
                // 45 is written.
                int v1 = sb1.getProgress() + 1;
                sb1.setProgress(v1);
                v1 = (int) (v1 * 0.9);
                secondaryShell.executor("echo " + v1 + " > " + gesture_vibration_path);
                editor.putInt("vib", v1);
                editor.apply();
            }
        });
        // Reverses the 0.9 scaling, and the +1 makes up for integer truncation so that the value
        // read back matches. For example, file 44 gives 44/0.9 = 48.88, which becomes 48, plus 1
        // gives 49, and 49*0.9 writes 44 again.
        int vib = Integer.parseInt(secondaryShell.executor("cat " + gesture_vibration_path));
        sb1.setProgress((int) (vib / 0.9) + 1);
        int dt2w = Integer.parseInt(secondaryShell.executor("cat " + gesture_dt2w_path));
        // Only exactly 1 turns the switch on. The switch listener is attached later, so this
        // initial setChecked writes nothing back.
        if (dt2w == 1) {
            sw.setChecked(true);
        } else {
            sw.setChecked(false);
        }
        int s2w = Integer.parseInt(secondaryShell.executor("cat " + gesture_s2w_path));
        // Decodes the mask with cb1 = 1, cb2 = 2, cb3 = 4 and cb4 = 8. Zero or values outside
        // 1..15 leave all four unchecked. Because cb1 to cb4 already have this fragment as
        // listener, each setChecked here calls onCheckedChanged, which rewrites the file and the
        // preference. For 3, cb1 first writes 1 and then cb2 writes 3.
        switch (s2w) {
            case 1:
                cb1.setChecked(true);
                break;
            case 2:
                cb2.setChecked(true);
                break;
            case 3:
                cb1.setChecked(true);
                cb2.setChecked(true);
                break;
            case 4:
                cb3.setChecked(true);
                break;
            case 5:
                cb1.setChecked(true);
                cb3.setChecked(true);
                break;
            case 6:
                cb2.setChecked(true);
                cb3.setChecked(true);
                break;
            case 7:
                cb1.setChecked(true);
                cb2.setChecked(true);
                cb3.setChecked(true);
                break;
            case 8:
                cb4.setChecked(true);
                break;
            case 9:
                cb1.setChecked(true);
                cb4.setChecked(true);
                break;
            case 10:
                cb2.setChecked(true);
                cb4.setChecked(true);
                break;
            case 11:
                cb1.setChecked(true);
                cb2.setChecked(true);
                cb4.setChecked(true);
                break;
            case 12:
                cb3.setChecked(true);
                cb4.setChecked(true);
                break;
            case 13:
                cb1.setChecked(true);
                cb3.setChecked(true);
                cb4.setChecked(true);
                break;
            case 14:
                cb2.setChecked(true);
                cb3.setChecked(true);
                cb4.setChecked(true);
                break;
            case 15:
                cb1.setChecked(true);
                cb2.setChecked(true);
                cb3.setChecked(true);
                cb4.setChecked(true);
                break;
        }
        // Defaults to 0 if the read or parse throws, so a failed read selects cb8.
        int s2s = 0;
        try {
            s2s = Integer.parseInt(secondaryShell.executor("cat " + gesture_s2s_path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A value outside 0..3 leaves no radio button selected.
        switch (s2s) {
            case 0:
                cb8.setChecked(true);
                break;
            case 1:
                cb5.setChecked(true);
                break;
            case 2:
                cb6.setChecked(true);
                break;
            case 3:
                cb7.setChecked(true);
                break;
        }
        // The radio buttons use click listeners rather than checked-change listeners, so the
        // setChecked calls above do not write back. Each button always writes its own fixed mode:
        // cb5 = 1, cb6 = 2, cb7 = 3, cb8 = 0.
        cb5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondaryShell.executor("echo 1 > " + gesture_s2s_path);
                editor.putInt("s2s", 1);
                editor.apply();
            }
        });
        cb6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondaryShell.executor("echo 2 > " + gesture_s2s_path);
                editor.putInt("s2s", 2);
                editor.apply();
            }
        });
        cb7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondaryShell.executor("echo 3 > " + gesture_s2s_path);
                editor.putInt("s2s", 3);
                editor.apply();
            }
        });
        cb8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondaryShell.executor("echo 0 > " + gesture_s2s_path);
                editor.putInt("s2s", 0);
                editor.apply();
            }
        });
        // Attached after the initial setChecked so that loading the screen does not write to the
        // file. From here on, each toggle stores the new value and then writes 1 or 0.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putInt("dt2w", 1);
                    editor.apply();
                    secondaryShell.executor("echo 1 > " + gesture_dt2w_path);
                } else {
                    editor.putInt("dt2w", 0);
                    editor.apply();
                    secondaryShell.executor("echo 0 > " + gesture_dt2w_path);
                }
            }
        });
        return vw;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also called by setProgress from the plus and minus buttons, so the label stays in step
        // with the bar. It shows the raw progress, not the scaled value.
        tv.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Runs when a drag ends and saves progress*0.9. For example, 50 gives 45, which goes into
        // the preference and the vib_strength file.
        int vi = (int) (sb1.getProgress() * 0.9);
        editor.putInt("vib", vi);
        editor.apply();
        secondaryShell.executor("echo " + vi + " > " + gesture_vibration_path);
        // Saves the current vtg_level so it can be put back after the test vibration.
        int previousLevel = Integer.parseInt(secondaryShell.executor("cat /sys/devices/virtual/timed_output/vibrator/vtg_level"));
        // Sets a temporary level of 35.96 times progress, for example 50 gives 1798, truncated to
        // an int.
        int vtgLevel = (int) (35.96 * sb1.getProgress());
        Log.d("gesturevib", vtgLevel + "");
        secondaryShell.executor("echo " + vtgLevel + " > /sys/devices/virtual/timed_output/vibrator/vtg_level");
        // Plays a 150 ms test vibration at the temporary level. The sleep then blocks the calling
        // thread, which for SeekBar callbacks is the UI thread, for 100 ms before the saved level
        // is written back.
        vibrator.vibrate(150);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        secondaryShell.executor("echo " + previousLevel + " > /sys/devices/virtual/timed_output/vibrator/vtg_level");
    }

    /**
     * Rebuilds the whole sweep-to-wake mask from all four boxes each time any one of them changes,
     * rather than applying just the changed box. The branch chain matches right*1 + left*2 + up*4
     * + down*8. For example, right and up checked gives 5.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean right = cb1.isChecked();
        boolean left = cb2.isChecked();
        boolean up = cb3.isChecked();
        boolean down = cb4.isChecked();
        // Stays 0 when no box is checked, which matches the echo 0 in the first branch. The chain
        // covers all 16 combinations, so the stored value always equals the one written.
        int val = 0;
        if (!right && !left && !up && !down) {
            secondaryShell.executor("echo 0 > " + gesture_s2w_path);
        } else if (right && !left && !up && !down) {
            secondaryShell.executor("echo 1 > " + gesture_s2w_path);
            val = 1;
        } else if (!right && left && !up && !down) {
            secondaryShell.executor("echo 2 > " + gesture_s2w_path);
            val = 2;
        } else if (right && left && !up && !down) {
            secondaryShell.executor("echo 3 > " + gesture_s2w_path);
            val = 3;
        } else if (!right && !left && up && !down) {
            secondaryShell.executor("echo 4 > " + gesture_s2w_path);
            val = 4;
        } else if (right && !left && up && !down) {
            secondaryShell.executor("echo 5 > " + gesture_s2w_path);
            val = 5;
        } else if (!right && left && up && !down) {
            secondaryShell.executor("echo 6 > " + gesture_s2w_path);
            val = 6;
        } else if (right && left && up && !down) {
            secondaryShell.executor("echo 7 > " + gesture_s2w_path);
            val = 7;
        } else if (!right && !left && !up && down) {
            secondaryShell.executor("echo 8 > " + gesture_s2w_path);
            val = 8;
        } else if (right && !left && !up && down) {
            secondaryShell.executor("echo 9 > " + gesture_s2w_path);
            val = 9;
        } else if (!right && left && !up && down) {
            secondaryShell.executor("echo 10 > " + gesture_s2w_path);
            val = 10;
        } else if (right && left && !up && down) {
            secondaryShell.executor("echo 11 > " + gesture_s2w_path);
            val = 11;
        } else if (!right && !left && up && down) {
            secondaryShell.executor("echo 12 > " + gesture_s2w_path);
            val = 12;
        } else if (right && !left && up && down) {
            secondaryShell.executor("echo 13 > " + gesture_s2w_path);
            val = 13;
        } else if (!right && left && up && down) {
            secondaryShell.executor("echo 14 > " + gesture_s2w_path);
            val = 14;
        } else if (right && left && up && down) {
            secondaryShell.executor("echo 15 > " + gesture_s2w_path);
            val = 15;
        }
        // The preference is written after the file, whichever branch ran.
        editor.putInt("s2w", val);
        editor.apply();

    }
}
