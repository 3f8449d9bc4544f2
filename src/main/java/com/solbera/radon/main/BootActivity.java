/*
 * Applies saved kernel and device tweaks once, when the activity is launched at boot. onCreate may
 * delete the stored battery stats file and starts BatteryService. It then hands off to a
 * background thread that runs the performance, display, gesture and misc appliers in that order.
 * Each applier reads its own SharedPreferences file and does nothing unless its "onboot" int is 1;
 * otherwise it builds shell command strings from the stored values, passes them to a ShellHelper
 * and returns true. The performance applier starts its scripts on further threads with a second
 * ShellHelper, so the toast and finish may come before those scripts end.
 */
package com.solbera.radon.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class BootActivity extends AppCompatActivity {
    /**
     * Two separate instances: shellHelper2 is used only by the threads perf_profile spawns, while
     * the boot thread keeps using shellHelper1.
     */
    ShellHelper shellHelper1, shellHelper2;
    /**
     * Base directory for every sourced script; names are appended with no separator, e.g.
     * filespath + "Custom1_script.sh".
     */
    final String filespath="/data/data/com.solbera.radon/files/";
    final String prefsspath="/data/data/com.solbera.radon/shared_prefs/";
    final String removebatterystatsdata="rm /data/data/com.solbera.radon/files/batterystatsdata";
    final String logtag="BootActivity";
    /**
     * Only ever set, to false, when a custom CPU profile's script output cannot be parsed.
     */
    boolean success;
    /**
     * Forms the profile script name, e.g. "kenzo" gives rkc_profiles_kenzo.sh inside filespath.
     */
    String device_name="kenzo"; /*change this value to match your device codename*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shellHelper1=new ShellHelper(1);
        shellHelper2=new ShellHelper(1);
        SharedPreferences editor=getSharedPreferences("prefs_main", Context.MODE_PRIVATE);
        // A missing key counts as true, so the stats file is removed unless this setting was saved
        // as false.
        if(editor.getBoolean("battery_stats_reset",true))
        {
            shellHelper1.executor(removebatterystatsdata,1);
        }
        Intent service=new Intent(this,BatteryService.class);
        startService(service);
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {

                // Results go into locals first, so all four appliers always run; calling them
                // directly inside the || would skip the rest after the first true.
                boolean boot1 = perf_profile();
                boolean boot2 = display_profile();
                boolean boot3 = gesture_profile();
                boolean boot4 = misc_profile();
                if(boot1 || boot2 || boot3 || boot4) {
                        SharedPreferences editor = getSharedPreferences("prefs_setting", Context.MODE_PRIVATE);
                        // show_toast defaults to 1, so the toast appears unless another value was
                        // stored.
                        if (editor.getInt("show_toast", 1) == 1)
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BootActivity.this, "Radon apply on boot complete !", Toast.LENGTH_LONG).show();
                                }
                            });
                }
                // Runs whether or not anything was applied; threads started by perf_profile are
                // not waited for.
                finish();
            }
        });
        t1.start();
    }

    private boolean misc_profile() {
        boolean status = false;
        SharedPreferences editor = getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
        int boot = editor.getInt("onboot", 0);
        if (boot == 1) {
            int headphone = editor.getInt("headphone_gain", 0);
            int speaker = editor.getInt("speaker_gain", 0);
            int mic = editor.getInt("mic_gain", 0);
            // 9999 marks a value never saved, and that value skips the vibration write below.
            int vib = editor.getInt("vibration", 9999);
            int ufc = editor.getInt("fast_charge", 0);
            // The default 3 leaves SELinux untouched; only stored values below 3 reach setenforce.
            int selinux = editor.getInt("enforce", 3);
            String tcp = editor.getString("tcp", "cubic");
            //sound stuffs
            shellHelper1.executor("echo " + headphone + " " + headphone + " > /sys/kernel/sound_control/headphone_gain", 1);
            shellHelper1.executor("echo " + speaker + " > /sys/kernel/sound_control/speaker_gain", 1);
            shellHelper1.executor("echo " + mic + " > /sys/kernel/sound_control/mic_gain", 1);
            //vibration
            if (vib != 9999)
                shellHelper1.executor("echo " + vib + " > /sys/devices/virtual/timed_output/vibrator/vtg_level", 1);
            //selinux
            if (selinux < 3)
                shellHelper1.executor("setenforce " + selinux, 1);
            //ufc
            shellHelper1.executor("echo " + ufc + " > /sys/kernel/fast_charge/force_fast_charge", 1);
            //tcp change
            shellHelper1.executor("sysctl -w net.ipv4.tcp_congestion_control=" + tcp, 1);
            //voltages, 90 seconds later when the delay box is on
            Intent voltages = new Intent(this, DelayVoltageService.class)
                    .putExtra("cpu", editor.getString("cpu_uv", "")).putExtra("gpu", editor.getString("gpu_uv", ""));
            // delayvoltage defaults to true, so the voltage tables go to DelayVoltageService
            // unless it was turned off; otherwise the same intent's extras are written at once on
            // this thread through shellHelper1.
            if (editor.getBoolean("delayvoltage", true))
                startService(voltages);
            else
                DelayVoltageService.write_tables(shellHelper1, voltages);
            // Set whenever onboot is 1; executor results are not checked.
            status=true;
        }
        return status;
    }

    private boolean gesture_profile() {
        boolean status = false;        
        SharedPreferences editor = getSharedPreferences("prefs_gestures", Context.MODE_PRIVATE);
        int boot = editor.getInt("onboot", 0);
        if (boot == 1) {
            int dt2w = editor.getInt("dt2w", 0);
            int s2w = editor.getInt("s2w", 0);
            int s2s = editor.getInt("s2s", 0);
            int vib = editor.getInt("vib", 0);

            // Each value defaults to 0 when absent, so an enabled profile with missing keys writes
            // 0 to all four files.
            shellHelper1.executor("echo " + vib + " > /sys/android_touch/vib_strength", 1);
            shellHelper1.executor("echo " + s2s + " > /sys/android_touch/sweep2sleep", 1);
            shellHelper1.executor("echo " + s2w + " > /sys/android_touch/sweep2wake", 1);
            shellHelper1.executor("echo " + dt2w + " > /sys/android_touch/doubletap2wake", 1);

            status=true;
        }

        return status;
    }

    private boolean perf_profile() {
        boolean status = false;
        String script;
        script = "rkc_profiles_" + device_name + ".sh";
        // The prefs are read only if their XML file already exists, so when no CPU profile was
        // ever saved this applier returns false.
        File file_hard = new File("/data/data/com.solbera.radon/shared_prefs/profile_prefs.xml");
        if (file_hard.exists()) {
            SharedPreferences editor = getSharedPreferences("profile_prefs", Context.MODE_PRIVATE);
            int boot = (editor.getInt("onboot", 0));
            if (boot == 1) {
                // Values 1 to 3 are passed unchanged as the script argument and 4 and 5 run the
                // custom scripts; any other value, including the default 0, does nothing yet still
                // returns true.
                int profile = editor.getInt("profile", 0);
                switch (profile) {
                    case 1:
                        // Each script runs on its own thread so the boot thread can move on
                        // without waiting for it.
                        Thread t1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                shellHelper2.executor("source " + filespath+ script + " 1", 1);
                            }
                        });
                        t1.start();
                        break;
                    case 2:
                        Thread t2 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                shellHelper2.executor("source " + filespath+ script + " 2", 1);
                            }
                        });
                        t2.start();
                        break;
                    case 3:
                        Thread t3 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                shellHelper2.executor("source " + filespath+ script + " 3", 1);
                            }
                        });
                        t3.start();
                        break;
                    case 4:
                        //Custom CPU Profile 1
                        Thread t5 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The output names two more scripts, taken from the first
                                    // G0_..._G0 and G1_..._G1 pairs, e.g. "G0_a.sh_G0 G1_b.sh_G1"
                                    // sources filespath+"a.sh" and then filespath+"b.sh".
                                    String output = shellHelper2.executor("source " + filespath+ "Custom1_script.sh", 1);
                                    String gov0 = StringUtils.substringsBetween(output, "G0_", "_G0")[0];
                                    String gov1 = StringUtils.substringsBetween(output, "G1_", "_G1")[0];
                                    shellHelper2.executor("source " + filespath+ gov0, 1);
                                    shellHelper2.executor("source " + filespath+ gov1, 1);
                                } catch (Exception e) {
                                    success = false;
                                }
                            }
                        });
                        t5.start();
                        break;
                    case 5:
                        //Custom CPU Profile 2
                        Thread t6 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String output = shellHelper2.executor("source " + filespath+ "Custom2_script.sh", 1);
                                    String gov0 = StringUtils.substringsBetween(output, "G0_", "_G0")[0];
                                    String gov1 = StringUtils.substringsBetween(output, "G1_", "_G1")[0];
                                    shellHelper2.executor("source " + filespath+ gov0, 1);
                                    shellHelper2.executor("source " + filespath+ gov1, 1);
                                } catch (Exception e) {
                                    success = false;
                                }
                            }
                        });
                        t6.start();
                        break;
                    default:
                        break;
                }
                status = true;
            } else {
                // When onboot is not 1 the saved CPU profile is reset to 0.
                editor = getSharedPreferences("profile_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = editor.edit();
                edit.putInt("profile", 0);
                edit.apply();
            }
        }
        return status;
    }


    //function to set screen profile
    private boolean display_profile() {
        boolean status = false;
        String script;
        SharedPreferences editor = getSharedPreferences("profile_prefs_display", Context.MODE_PRIVATE);
        int boot = editor.getInt("onboot", 0);
        if (boot == 1) {
            int profile = editor.getInt("profile", 0);
            script = "rkc_profiles_" + device_name + ".sh";
            // Profiles 1 to 3 become script arguments 4 to 6, e.g. profile 2 runs "source
            // .../rkc_profiles_kenzo.sh 5"; 4 to 6 source the matching display_soft_Custom script.
            // Unlike perf_profile, these calls run on the calling thread and finish before it
            // continues.
            switch (profile) {
                case 1:
                    shellHelper1.executor("source " + filespath+ script + " 4", 1);
                    break;

                case 2:
                    shellHelper1.executor("source " + filespath+ script + " 5", 1);
                    break;

                case 3:
                    shellHelper1.executor("source " + filespath+ script + " 6", 1);
                    break;

                case 4: // Custom Profile_1
                    shellHelper1.executor("source " + filespath+ "display_soft_Custom1.sh", 1);
                    break;

                case 5: //Custom Display Profile_2
                    shellHelper1.executor("source " + filespath+ "display_soft_Custom2.sh", 1);
                    break;

                case 6: //Custom Display Profile_3
                    shellHelper1.executor("source " + filespath+ "display_soft_Custom3.sh", 1);
                    break;
                default:
                    //Do nothing
                    break;
            }
            status = true;
        } else {
            // With onboot not 1 the saved display profile is reset to 0; unlike perf_profile, no
            // check is made first for the prefs file.
            editor = getSharedPreferences("profile_prefs_display", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = editor.edit();
            edit.putInt("profile", 0);
            edit.apply();
        }
        return status;
    }
}
