/*
 * Lets the user edit one named tuning profile of CPU, GPU, memory and storage kernel settings
 * through nineteen spinners and a few input dialogs. Each change is written to sysfs or proc
 * through the shell helper as soon as the user picks it. onCreate starts a background thread that
 * fills the spinner lists from the device's available values, builds the path table, and then
 * selects either the values saved in this profile's shared preferences or the values read live
 * from the kernel; selection listeners are attached only after that thread ends. Chosen settings
 * collect in the value array, indexed in step with path. On leaving with changes, store_prefs
 * saves them under their path keys, generate_script writes a replay script, and temporary governor
 * files are renamed or deleted.
 */
package com.solbera.radon.performance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import org.apache.commons.lang3.StringUtils;

/**
 * The activity is its own OnItemSelectedListener, so a single onItemSelected serves all nineteen
 * spinners and tells them apart by view id.
 */
public class CustomProfileActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    ShellHelper shell;
    final String logtag = "CustomProfileActivity";
    /**
     * Index i of sp lines up with index i of path, value and flags; for example sp[2] and sp[5]
     * are the little and big governors, and sp[7] and sp[8] are zram on/off and zram size.
     */
    Spinner[] sp;
    ImageView iv1,iv2,iv3;
    TextView tva,tvb,tvc;
    EditText et;
    Button b1,b2,btr;
    /**
     * Lists shown by the spinners; the small_freq and big_freq labels are in MHz, and the _real
     * lists below keep the raw kHz strings at the same positions for writing back.
     */
    ArrayList<String> small_freq,big_freq,gpu_freq,governors,ed,zramsize,adrenoboost,scheduler,readahead;
    ArrayList<String> small_freq_real,big_freq_real;
    /**
     * path and value have 24 slots: 0 to 18 follow the spinners, 19 and 20 are swappiness and
     * vfs_cache_pressure, 21 is input_boost_ms, and 22 and 23 are GPU power levels derived from
     * sp[9]; st holds the 21 strings read back from saved prefs.
     */
    String[] path,value,st;
    int firstsmallcore,firstbigcore;
    /**
     * spinner_check counts onItemSelected calls so the setup callbacks are skipped; changeflag
     * becomes 1 on any edit and makes backpressed offer to save; flags holds the spinner position
     * to select for each of the 19 spinners.
     */
    int spinner_check,changeflag, flags[];
    /**
     * gov_small and gov_big stay null until a governor options button is clicked, and
     * backpressed's Discard path treats a non-null value as a sign that temp governor files may
     * exist.
     */
    String gov_small,gov_big,profile,prefname,scriptname,st2;

    ArrayAdapter<String> dataAdapter1,dataAdapter2,dataAdapter3,dataAdapter4,dataAdapter5,dataAdapter6,dataAdapter7,dataAdapter8,dataAdapter9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logtag, "CustomProfileActivity starting");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i2 = getIntent();
        // The profile name is the base of both the prefs file and the script name; for a profile
        // "Gaming" they become Gaming_prefs and Gaming_script.
        profile = i2.getStringExtra("profile");
        setTitle(profile);
        prefname = profile + "_prefs";
        scriptname = profile + "_script";
        path = new String[24];
        value = new String[24];

        // Every kernel read and write in this class goes through this shell helper taken from
        // MainActivity.
        shell = MainActivity.sh2;

        // The little cluster is always addressed through cpu0; firstbigcore is worked out later in
        // set_path.
        firstsmallcore=0;
        changeflag=0;

        sp = new Spinner[19];
        sp[0] = findViewById(R.id.sp1);
        sp[1] = findViewById(R.id.sp2);
        sp[2] = findViewById(R.id.sp3);
        sp[3] = findViewById(R.id.sp4);
        sp[4] = findViewById(R.id.sp5);
        sp[5] = findViewById(R.id.sp6);
        sp[6] = findViewById(R.id.sp7);
        sp[7] = findViewById(R.id.sp8);
        sp[8] = findViewById(R.id.sp9);
        sp[9] = findViewById(R.id.sp10);
        sp[10] = findViewById(R.id.sp11);
        sp[11] = findViewById(R.id.sp12);
        sp[12] = findViewById(R.id.sp13);
        sp[13] = findViewById(R.id.sp14);
        sp[14] = findViewById(R.id.sp15);
        sp[15] = findViewById(R.id.sp16);
        sp[16] = findViewById(R.id.sp17);
        sp[17] = findViewById(R.id.sp18);
        sp[18] = findViewById(R.id.sp19);
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        tva = findViewById(R.id.et1);
        tvb = findViewById(R.id.et2);
        tvc = findViewById(R.id.et3);
        b1 = findViewById(R.id.button1);
        b2 = findViewById(R.id.button2);
        btr = findViewById(R.id.btr);
        et = findViewById(R.id.et);
        // Merely focusing the name field counts as a change, so renaming the profile leads to the
        // save prompt on exit.
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                changeflag=1;
            }
        });

        et.setSingleLine(true);

        // Reset before the listeners exist, so the count starts from the first callback after
        // attachment.
        spinner_check = 0;

        // Shell reads run here off the main thread, and UI updates are posted back with
        // runOnUiThread. The order matters: load_options builds the lists the later steps index
        // into, and set_path must come before load_saved_profile because prefs are keyed by the
        // path strings.
        Thread t2 = new Thread(new Runnable() { //Protects UI during loading of info
            @Override
            public void run() {
                Log.d(logtag, "Thread t2 starting");
                load_options();
                set_path();
                if (!load_saved_profile()) {
                    load_current_values();
                }
                Log.d(logtag, "Thread t2 ending");
            }
        });
        t2.start();

        // Buttons can be wired while t2 runs, because their handlers read the spinners only when
        // clicked.
        start_buttons_images_clicks();

        // Holds the main thread until t2 ends. The Runnables t2 posted with runOnUiThread cannot
        // run while this loop holds the main thread, so adapters and selections land after the
        // listeners below are attached, and spinner_check counts off the callbacks that follow.
        while (t2.isAlive()){
            //Wait for thread 2 to load saved prefs or set current values
        }

        for (int i=0;i<19;i++){ // Setting onItemSelectedListener only after thread 2 is closed.
            sp[i].setOnItemSelectedListener(this);
        }
    }

    //-----------------------------------Starting listeners for buttons and images---------------------------------------

    private void start_buttons_images_clicks() {

        // Reset stores the default name, then deletes every file whose name starts with
        // "<profile>_" in both the files and shared_prefs directories, which covers this profile's
        // prefs, script and saved governor files, and closes without saving.
        btr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            new AlertDialog.Builder(CustomProfileActivity.this)
                    .setTitle("Confirmation")
                    .setMessage("Are you sure you want to reset this profile ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes synchronously, so this write has finished before the
                            // rm commands below run.
                            SharedPreferences.Editor editor = getSharedPreferences(prefname, Context.MODE_PRIVATE).edit();
                            editor.putString("profile_name_user",profile);
                            editor.commit();
                            // quote_arg wraps only the prefix, so the trailing _* stays outside
                            // the quotes and the shell still expands it as a glob.
                            shell.executor("rm " + quote_arg(getFilesDir() + "/" + profile) + "_*");
                            shell.executor("rm " + quote_arg("/data/data/com.solbera.radon/shared_prefs/" + profile) + "_*");
                            Toast.makeText(CustomProfileActivity.this, "Resetting this profile", Toast.LENGTH_SHORT).show();
                            finish();
                        }})
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }}).show();
            }
        });

        // Opens GovernorOptions for the little cluster with the currently selected sp[2] governor
        // and core 0; recording gov_small lets backpressed know that temp governor files may need
        // removing on Discard.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(logtag,"b1 clicked, starting GovernorOptions class now");
                changeflag=1;
                gov_small = sp[2].getSelectedItem().toString();
                Intent i = new Intent(CustomProfileActivity.this,GovernorOptions.class);
                i.putExtra("profile",profile);
                i.putExtra("cluster", "Little");
                i.putExtra("governor",gov_small);
                // The core number is passed as a string extra, e.g. "0".
                i.putExtra("core",""+firstsmallcore);
                startActivity(i);
            }
        });

        // Same as b1 but for the big cluster, using the sp[5] governor and firstbigcore as set by
        // set_path.
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(logtag,"b2 clicked, starting GovernorOptions class now");
                changeflag=1;
                gov_big = sp[5].getSelectedItem().toString();
                Intent i = new Intent(CustomProfileActivity.this,GovernorOptions.class);
                i.putExtra("profile",profile);
                i.putExtra("cluster", "Big");
                i.putExtra("governor",gov_big);
                i.putExtra("core",""+firstbigcore);
                startActivity(i);
            }
        });

        // Index 19 ties the dialog result to path[19]; changeflag is set as soon as the dialog
        // opens, even if the user then cancels.
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                take_input_in_dialog(tva,"swappiness",19);
                changeflag=1;
            }
        });

        // Index 20 ties the dialog result to path[20], the vfs_cache_pressure entry.
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                take_input_in_dialog(tvb,"vfs_cache_pressure",20);
                changeflag=1;
            }
        });

        // The input boost dialog writes both path[14] and path[21] and stores their read-back
        // values.
        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_boost_dialog();
                changeflag=1;
            }
        });
    }

    //------------------------------Loading data for spinners---------------------------------------------

    private boolean load_saved_profile() {
        // The prefs file is checked directly on disk; returning false makes the caller read the
        // live kernel values instead. This runs on thread t2.
        File file = new File("/data/data/com.solbera.radon/shared_prefs/" + prefname + ".xml");
        if(file.exists()) {
            // This local array shadows the flags field. Entries start at 0, so any stored value
            // that matches no label selects the first item.
            final int[] flags = new int[19];
            Log.d(logtag,"Prefs found, loading saved pref values");
            SharedPreferences editor = getSharedPreferences(prefname, Context.MODE_PRIVATE);
            // The saved display name is used if present, otherwise the profile name.
            et.setText(editor.getString("profile_name_user", profile));
            setTitle(editor.getString("profile_name_user",profile));
            // Reads path[0] to path[20] as keys; a missing key gives "", which the try blocks
            // below turn into fallback labels.
            st = new String[21];
            for (int i=0;i<21;i++){
                st[i]=(editor.getString(path[i],""));
            }
            try {
                // Stored kHz becomes the MHz label by dropping three characters, e.g. "1440000"
                // becomes "1440 MHz", matching small_freq's tp/1000 labels; an empty string throws
                // and falls to the catch.
                st[0] = st[0].substring(0, st[0].length() - 3) + " MHz"; //To remove the last three digits
            }catch (Exception e){
                // The fallback label selects something only if that exact label is in the list;
                // otherwise flags[0] stays 0.
                st[0]="691 MHz";
            }
            for (int i=0;i<small_freq.size();i++){
                if(st[0].equals(small_freq.get(i))){
                    Log.d(logtag,"matched");
                    flags[0] = i;
                    break;
                }
            }
            try {
                st[1] = st[1].substring(0, st[1].length() - 3)+ " MHz"; //To remove the last three digits
            }catch (Exception e){
                st[1]="1440 MHz";
            }
            for (int i=0;i<small_freq.size();i++){
                if(st[1].equals(small_freq.get(i))){
                    flags[1] = i;
                    break;
                }
            }
            // Governors are matched by exact name against the list parsed in load_options.
            for (int i=0;i<governors.size();i++){
                if(st[2].equals(governors.get(i))){
                    flags[2] = i;
                    break;
                }
            }
            try {
                st[3] = st[3].substring(0, st[3].length() - 3) + " MHz"; //To remove the last three digits
            }catch (Exception e){
                st[3]="883 MHz";
            }
            for (int i=0;i<big_freq.size();i++){
                if(st[3].equals(big_freq.get(i))){
                    flags[3] = i;
                    break;
                }
            }
            try {
                st[4] = st[4].substring(0, st[4].length() - 3) + " MHz"; //To remove the last three digits
                Log.d(logtag,"st[4]="+st[4]);
            }catch (Exception e){
                st[4]="1843 MHz";
            }
            for (int i=0;i<big_freq.size();i++){
                if(st[4].equals(big_freq.get(i))){
                    flags[4] = i;
                    break;
                }
            }
            for (int i=0;i<governors.size();i++){
                if(st[5].equals(governors.get(i))){
                    flags[5] = i;
                    break;
                }
            }
            // The stored "1" or "0" becomes a label; ed has Enabled at position 0 and Disabled at
            // 1, so only Disabled needs flag 1.
            st[6]= st[6].equals("0")? "Disabled":"Enabled";
            if(st[6].equals("Disabled")){
                flags[6] = 1;
            }
            // Slot 7 is stored as the label itself, "Enabled" or "Disabled", not as a number.
            if(st[7].equals("Disabled")){
                flags[7] = 1;
            }
            // Bytes become MB: 536870912 / 1048576 = 512, giving "512 MB", which is position 3 in
            // zramsize.
            st[8] = Long.parseLong(st[8])/(1024*1024) + " MB";
            for (int i=0;i<zramsize.size();i++){
                if(st[8].equals(zramsize.get(i))){
                    flags[8] = i;
                    break;
                }
            }
            // Hz becomes the MHz label by dropping six characters, e.g. "600000000" becomes "600
            // MHz", matching gpu_freq's labels.
            st[9] = st[9].substring(0,st[9].length()-6) + " MHz";
            for (int i=0;i<gpu_freq.size();i++){
                if(st[9].equals(gpu_freq.get(i))){
                    flags[9] = i;
                    break;
                }
            }
            st[10] = st[10].substring(0,st[10].length()-6) + " MHz";
            for (int i=0;i<gpu_freq.size();i++){
                if(st[10].equals(gpu_freq.get(i))){
                    flags[10] = i;
                    break;
                }
            }
            // The adreno idler value is stored as "Y" or "N".
            st[11]= st[11].equals("N")? "Disabled":"Enabled";
            if(st[11].equals("Disabled")){
                flags[11] = 1;
            }
            // The stored 0 to 3 equals its position in the adrenoboost list, so the parsed number
            // is the flag directly, and the switch only turns st[12] into its label.
            flags[12] = Integer.parseInt(st[12]);
            switch (Integer.parseInt(st[12])) {
                case 0:
                    st[12]="Disabled";
                    break;
                case 1:
                    st[12]="Low";
                    break;
                case 2:
                    st[12]="Medium";
                    break;
                case 3:
                    st[12]="High";
                    break;
                default:
                    break;
            }
            st[13]= st[13].equals("0")? "Disabled":"Enabled";
            if(st[13].equals("Disabled")){
                flags[13] = 1;
            }
            // Slot 14 is stored as "0" when disabled; any other string, such as a custom boost
            // string, counts as Enabled.
            st[14]= st[14].equals("0")? "Disabled":"Enabled";
            if(st[14].equals("Disabled")){
                flags[14] = 1;
            }
            st[15]= st[15].equals("N")? "Disabled":"Enabled";
            if(st[15].equals("Disabled")){
                flags[15] = 1;
            }
            // Read-ahead is stored as bare KB digits, so " KB" is added to match labels, e.g.
            // "512" becomes "512 KB" at position 2; these two loops have no break, so the last
            // match wins.
            st[17] = st[17] + " KB";
            for (int i=0;i<scheduler.size();i++){
                if(st[16].equals(scheduler.get(i))){
                    flags[16] = i;
                }
            }
            for (int i=0;i<readahead.size();i++){
                if(st[17].equals(readahead.get(i))){
                    flags[17] = i;
                }
            }
            st[18]= st[18].equals("0")? "Disabled":"Enabled";
            if(st[18].equals("Disabled")){
                flags[18] = 1;
            }
            // Selections must be applied on the UI thread, and this runs only once onCreate has
            // released the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<19;i++) {
                        sp[i].setSelection(flags[i]);
                    }
                    tva.setText(st[19]);
                    tvb.setText(st[20]);

                    // While zram is enabled, the size spinner is hidden and its label is shown in
                    // tvc, so the size cannot be changed while swap is active; onItemSelected and
                    // load_current_values do the same toggle.
                    if (sp[7].getSelectedItem().toString().equals("Enabled")) {
                        sp[8].setEnabled(false);
                        sp[8].setClickable(false);
                        sp[8].setVisibility(View.INVISIBLE);
                        tvc.setVisibility(View.VISIBLE);
                        tvc.setText(sp[8].getSelectedItem().toString());
                    } else {
                        sp[8].setEnabled(true);
                        sp[8].setClickable(true);
                        sp[8].setVisibility(View.VISIBLE);
                        tvc.setVisibility(View.INVISIBLE);
                    }
                }
            });
            return true;
        }
        else{
            Log.d(logtag, "No prefs found, loading current values");
            return false;
        }
    }

    /**
     * Builds every option list and binds the adapters. Fixed lists come first, then lists parsed
     * from kernel files; each parse loop stops at the first missing token, when the Scanner
     * throws, or after 30 entries.
     */
    private void load_options() {
        Log.d(logtag,"Started load options function to fill spinners");
        small_freq = new ArrayList<>();
        small_freq_real = new ArrayList<>();
        big_freq = new ArrayList<>();
        big_freq_real = new ArrayList<>();
        governors = new ArrayList<>();
        ed = new ArrayList<>();
        zramsize = new ArrayList<>();
        gpu_freq = new ArrayList<>();
        adrenoboost = new ArrayList<>();
        scheduler = new ArrayList<>();
        readahead = new ArrayList<>();

        // Positions 0 to 3 are the exact numbers written to the adrenoboost file.
        adrenoboost.add(0,"Disabled");
        adrenoboost.add(1,"Low");
        adrenoboost.add(2,"Medium");
        adrenoboost.add(3,"High");

        // Every on/off spinner relies on this order: Enabled is position 0 and Disabled is
        // position 1.
        ed.add(0,"Enabled");
        ed.add(1,"Disabled");

        // Sixteen sizes from 1*128 = 128 MB to 16*128 = 2048 MB.
        for(int i=1;i<17;i++){
            zramsize.add(i-1,i*128+" MB");
        }

        // Powers of two from 2^7 to 2^12: 128, 256, 512, 1024, 2048 and 4096 KB.
        for(int i=0;i<6;i++) {
            readahead.add(i,(int)Math.pow(2,7+i)+" KB");
        }

        int i;String z;
        String c0=shell.executor("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies");
        // Any run of non-digits separates tokens, so a space- or newline-separated frequency list
        // yields one int per entry.
        Scanner s = new Scanner(c0).useDelimiter("[^0-9]+");
        i=0;
        while(i<30) {
            try {
                int tp = s.nextInt();
                // Integer division drops the remainder, e.g. 1401600 kHz becomes "1401 MHz", while
                // the _real list keeps "1401600" at the same position for writing back.
                small_freq.add(i,tp/1000 + " MHz"); //Adding to listview, kHz to MHz
                small_freq_real.add(i,""+tp);
                i++;
            }
            catch (Exception e){
                break;
            }
        }

        // The big cluster's list is read from cpu4; set_path, which works out firstbigcore, runs
        // after this method.
        c0=shell.executor("cat /sys/devices/system/cpu/cpu4/cpufreq/scaling_available_frequencies");
        s = new Scanner(c0).useDelimiter("[^0-9]+");
        i=0;
        while(i<30) {
            try {
                int tp = s.nextInt();
                big_freq.add(i,tp/1000 + " MHz"); //Adding to listview, kHz to MHz
                big_freq_real.add(i,""+tp);
                i++;
            }
            catch (Exception e){
                break;
            }
        }

        c0=shell.executor("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors");
        // Tokens are runs of the letters a to z, so any other character splits a governor name
        // into separate entries.
        s = new Scanner(c0).useDelimiter("[^a-z]+");
        i=0;
        while(i<30) {
            try {
                governors.add(i++,s.next());
            }
            catch (Exception e) {
                break;
            }
        }

        c0=shell.executor("cat /sys/class/kgsl/kgsl-3d0/devfreq/available_frequencies");
        s = new Scanner(c0).useDelimiter("[^0-9]+");
        i=0;
        while(i<30) {
            try {
                // Hz becomes MHz by integer division, e.g. 600000000 becomes "600".
                z = s.nextInt()/1000000 + "";
                gpu_freq.add(i++,z + " MHz"); //Adding to listview, Hz to MHz
            }
            catch (Exception e){
                break;
            }
        }

        c0=shell.executor("cat /sys/block/mmcblk0/queue/scheduler");
        // The active scheduler's brackets count as delimiters, so every scheduler name, including
        // the active one, becomes a plain entry.
        s = new Scanner(c0).useDelimiter("[^a-z]+");
        i=0;
        while(i<30) {
            try {
                scheduler.add(i++,s.next());
            }
            catch (Exception e){
                break;
            }
        }

        // Spinners that show the same list share one adapter, e.g. sp[0] and sp[1] both use
        // dataAdapter1 and all on/off spinners use dataAdapter4.
        dataAdapter1 = new ArrayAdapter<>(this, R.layout.spinner_white, small_freq);
        dataAdapter2 = new ArrayAdapter<>(this, R.layout.spinner_white, governors);
        dataAdapter3 = new ArrayAdapter<>(this, R.layout.spinner_white, big_freq);
        dataAdapter4 = new ArrayAdapter<>(this, R.layout.spinner_white, ed);
        dataAdapter5 = new ArrayAdapter<>(this, R.layout.spinner_white, zramsize);
        dataAdapter6 = new ArrayAdapter<>(this, R.layout.spinner_white, gpu_freq);
        dataAdapter7 = new ArrayAdapter<>(this, R.layout.spinner_white, adrenoboost);
        dataAdapter8 = new ArrayAdapter<>(this, R.layout.spinner_white, scheduler);
        dataAdapter9 = new ArrayAdapter<>(this, R.layout.spinner_white, readahead);

        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter9.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // setAdapter touches views, so it is posted to the UI thread from t2.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sp[0].setAdapter(dataAdapter1);
                sp[1].setAdapter(dataAdapter1);
                sp[2].setAdapter(dataAdapter2);
                sp[3].setAdapter(dataAdapter3);
                sp[4].setAdapter(dataAdapter3);
                sp[5].setAdapter(dataAdapter2);
                sp[6].setAdapter(dataAdapter4);
                sp[7].setAdapter(dataAdapter4);
                sp[8].setAdapter(dataAdapter5);
                sp[9].setAdapter(dataAdapter6);
                sp[10].setAdapter(dataAdapter6);
                sp[11].setAdapter(dataAdapter4);
                sp[12].setAdapter(dataAdapter7);
                sp[13].setAdapter(dataAdapter4);
                sp[14].setAdapter(dataAdapter4);
                sp[15].setAdapter(dataAdapter4);
                sp[16].setAdapter(dataAdapter8);
                sp[17].setAdapter(dataAdapter9);
                sp[18].setAdapter(dataAdapter4);
            }
        });

        Log.d(logtag,"Finished load options function");
    }

    private void load_current_values() {
        Log.d(logtag, "Prefs do not exist, loading current values.");
        // Allocates the flags field, which the UI Runnable below reads. Every slot that no reading
        // matches stays 0.
        flags = new int[19];
        et.setText(profile);
        SharedPreferences editor = getSharedPreferences(prefname, Context.MODE_PRIVATE);
        // Shows the saved display name if prefs hold one, otherwise the profile name.
        setTitle(editor.getString("profile_name_user",profile));
        String min_freq_small = shell.executor("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq");
        String max_freq_small = shell.executor("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
        String min_freq_big = shell.executor("cat /sys/devices/system/cpu/cpu4/cpufreq/scaling_min_freq");
        String max_freq_big = shell.executor("cat /sys/devices/system/cpu/cpu4/cpufreq/scaling_max_freq");
        String gov_s = shell.executor("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
        String gov_b = shell.executor("cat /sys/devices/system/cpu/cpu4/cpufreq/scaling_governor");
        String lmk = shell.executor("cat /sys/module/lowmemorykiller/parameters/enable_adaptive_lmk");
        // The grep output names zram only when it is an active swap device; it is tested by length
        // further down.
        String zram = shell.executor("grep zram /proc/swaps");
        String zram_size = shell.executor("cat /sys/block/zram0/disksize");
        final String swappiness = shell.executor("cat /proc/sys/vm/swappiness");
        final String vfs = shell.executor("cat /proc/sys/vm/vfs_cache_pressure");
        String gpumin = shell.executor("cat /sys/class/kgsl/kgsl-3d0/devfreq/min_freq");
        String gpumax = shell.executor("cat /sys/class/kgsl/kgsl-3d0/devfreq/max_freq");
        String adrenoidler = shell.executor("cat /sys/module/adreno_idler/parameters/adreno_idler_active");
        String adrenoboost = shell.executor("cat /sys/class/kgsl/kgsl-3d0/devfreq/adrenoboost");
        String touchboost = shell.executor("cat /sys/module/msm_performance/parameters/touchboost");
        String inputbooost = shell.executor("cat /sys/module/cpu_boost/parameters/input_boost_freq");
        String iosched = shell.executor("cat /sys/block/mmcblk0/queue/scheduler");
        String read_ahead = shell.executor("cat /sys/block/mmcblk0/queue/read_ahead_kb");
        String dfs = shell.executor("cat /sys/module/sync/parameters/fsync_enabled");
        String wbst = shell.executor("cat /sys/module/cpu_boost/parameters/wakeup_boost");
        String str1 = shell.executor("cat /sys/devices/system/cpu/possible");
        // Takes the last character of the possible-CPU range, e.g. "0-7" gives 7; only a single
        // digit is read.
        int cores = Integer.parseInt(str1.substring(str1.length() - 1, str1.length())); //"0-7" contains at the end -> [ - 7 ]
        // Picks the bracketed active scheduler, e.g. "noop [cfq] deadline" gives "cfq"; with no
        // brackets this is null, so no entry matches and flags[16] stays 0.
        iosched=StringUtils.substringBetween(iosched, "[", "]");

        // "Y" maps to Enabled at position 0 and "N" to Disabled at 1; any other text leaves
        // position 0.
        if(adrenoidler.equals("Y")){
            flags[11]=0;
        }
        else if(adrenoidler.equals("N")){
            flags[11]=1;
        }

        // The kernel value is also the list position; text outside 0 to 3 leaves flags[12] at 0.
        switch (adrenoboost) {
            case "0":
                flags[12]=0;
                break;
            case "1":
                flags[12]=1;
                break;
            case "2":
                flags[12]=2;
                break;
            case "3":
                flags[12]=3;
                break;
            default:
                break;
        }

        if(touchboost.equals("1")){
            flags[13]=0;
        }
        else if(touchboost.equals("0")){
            flags[13]=1;
        }

        if(wbst.equals("Y")){
            flags[15]=0;
        }
        else if(wbst.equals("N")){
            flags[15]=1;
        }

        for(int i=0;i<scheduler.size();i++) {
            if (scheduler.get(i).equals(iosched)) {
                flags[16] = i;
                break;
            }
        }

        for(int i=0;i<readahead.size();i++) {
            // startsWith matches the raw digits to a label, e.g. "512" matches "512 KB".
            if (readahead.get(i).startsWith(read_ahead)) {
                flags[17] = i;
                break;
            }
        }

        if(dfs.equals("1")){
            flags[18]=0;
        }
        else if(dfs.equals("0")){
            flags[18]=1;
        }

        Log.d(logtag,"boost:"+inputbooost.length()+"cores:"+(cores*4+2));

        // Judges input boost by the length of its string against cores*4+4; with cores = 7 the
        // limit is 32, so longer means Enabled, shorter means Disabled, and exactly 32 leaves
        // position 0.
        if(inputbooost.length()>(cores*4+4)){
            flags[14]=0;
        }
        else if(inputbooost.length()<(cores*4+4)){
            flags[14]=1;
        }

        // Uses the same kHz-to-MHz division as load_options, so the labels match exactly, e.g.
        // 300000 becomes "300 MHz".
        min_freq_small = Integer.parseInt(min_freq_small)/1000 + " MHz";
        for (int i=0;i<small_freq.size();i++){
            if(small_freq.get(i).equals(min_freq_small)){
                flags[0] = i;
                break;
            }
        }
        max_freq_small = Integer.parseInt(max_freq_small)/1000 + " MHz";
        for (int i=0;i<small_freq.size();i++){
            if(small_freq.get(i).equals(max_freq_small)){
                flags[1] = i;
                break;
            }
        }
        for (int i=0;i<governors.size();i++){
            if(governors.get(i).equals(gov_s)){
                flags[2] = i;
                break;
            }
        }
        min_freq_big = Integer.parseInt(min_freq_big)/1000 + " MHz";
        for (int i=0;i<big_freq.size();i++){
            if(big_freq.get(i).equals(min_freq_big)){
                flags[3] = i;
                break;
            }
        }
        max_freq_big = Integer.parseInt(max_freq_big)/1000 + " MHz";
        for (int i=0;i<big_freq.size();i++){
            if(big_freq.get(i).equals(max_freq_big)){
                flags[4] = i;
                break;
            }
        }
        for (int i=0;i<governors.size();i++){
            if(governors.get(i).equals(gov_b)){
                flags[5] = i;
                break;
            }
        }

        if(lmk.equals("1")) {
            flags[6] = 0;
        }
        else if(lmk.equals("0")) {
            flags[6] = 1;
        }

        // An output longer than five characters means a zram swap line was found.
        if(zram.length()>5) {
            flags[7] = 0;
        }
        else {
            flags[7] = 1;
        }

        for (int i=0;i<16;i++){
            // The loop bound of 16 equals the size of zramsize; bytes become MB digits, e.g.
            // 536870912 gives "512", which begins "512 MB".
            if(zramsize.get(i).startsWith((Long.parseLong(zram_size)/(1024*1024))+"")) {
                flags[8] = i;
                break;
            }
        }

        // Matches only the first two characters of the raw Hz value against each label, with no
        // break, so the last label that shares those two leading digits wins.
        for (int i=0;i<gpu_freq.size();i++){
            if(gpu_freq.get(i).startsWith(gpumin.substring(0,2)))
                flags[9] = i;
            if(gpu_freq.get(i).startsWith(gpumax.substring(0,2)))
                flags[10] = i;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tva.setText(swappiness);
                tvb.setText(vfs);

                for(int i=0;i<19;i++) {
                    // Passing false selects without animation; positions come from the flags
                    // filled above.
                    sp[i].setSelection(flags[i],false);
                }

                if(sp[7].getSelectedItem().toString().equals("Enabled")){
                    sp[8].setEnabled(false);
                    sp[8].setClickable(false);
                    sp[8].setVisibility(View.INVISIBLE);
                    tvc.setVisibility(View.VISIBLE);
                    tvc.setText(sp[8].getSelectedItem().toString());
                }

                else {
                    sp[8].setEnabled(true);
                    sp[8].setClickable(true);
                    sp[8].setVisibility(View.VISIBLE);
                    tvc.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * When cores exist beyond cluster 0, the big cluster starts one past cluster 0's last core: 7
     * cores counted and a last little core of 3 give firstbigcore = 4; otherwise it stays 0 and
     * the big paths point at cpu0.
     */
    void set_path(){
        if ((check_no_of_cores()-check_cluster0_cores())>=1)
            firstbigcore = check_cluster0_cores()+1;

        path[0] = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq";
        path[1] = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq";
        path[2] = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor";
        path[3] = "/sys/devices/system/cpu/cpu" + firstbigcore + "/cpufreq/scaling_min_freq";
        path[4] = "/sys/devices/system/cpu/cpu" + firstbigcore + "/cpufreq/scaling_max_freq";
        path[5] = "/sys/devices/system/cpu/cpu" + firstbigcore + "/cpufreq/scaling_governor";
        path[6] = "/sys/module/lowmemorykiller/parameters/enable_adaptive_lmk";
        // Slot 7 holds a command rather than a file path and serves only as a pref key; slot 7's
        // value is read as a label when the script is built.
        path[7] = "grep zram /proc/swaps";
        path[8] = "/sys/block/zram0/disksize";
        path[9] = "/sys/class/kgsl/kgsl-3d0/devfreq/min_freq";
        path[10] = "/sys/class/kgsl/kgsl-3d0/devfreq/max_freq";
        path[11] = "/sys/module/adreno_idler/parameters/adreno_idler_active";
        path[12] = "/sys/class/kgsl/kgsl-3d0/devfreq/adrenoboost";
        path[13] = "/sys/module/msm_performance/parameters/touchboost";
        path[14] = "/sys/module/cpu_boost/parameters/input_boost_freq";
        path[15] = "/sys/module/cpu_boost/parameters/wakeup_boost";
        // Slot 16 is a setprop command prefix; the scheduler name is appended straight after the
        // trailing space.
        path[16] = "setprop sys.io.scheduler ";
        path[17] = "/sys/block/mmcblk0/queue/read_ahead_kb";
        path[18] = "/sys/module/sync/parameters/fsync_enabled";
        path[19] = "/proc/sys/vm/swappiness";
        path[20] = "/proc/sys/vm/vfs_cache_pressure";
        // Slots 21 to 23 are not spinner-backed; store_prefs saves only up to 21, so the power
        // levels in 22 and 23 appear only in the generated script.
        path[21] = "/sys/module/cpu_boost/parameters/input_boost_ms";
        path[22] = "/sys/class/kgsl/kgsl-3d0/min_pwrlevel";
        path[23] = "/sys/class/kgsl/kgsl-3d0/default_pwrlevel";
    }

    /**
     * Fills value[i] from the current widget state when the user never touched that setting, using
     * the same conversions as onItemSelected but without writing to the kernel.
     */
    void set_default_value(int i){
        switch (i) {
            case 0:
                value[0] = small_freq_real.get(sp[0].getSelectedItemPosition());
                break;
            case 1:
                value[1] = small_freq_real.get(sp[1].getSelectedItemPosition());
                break;
            case 2:
                value[2] = sp[2].getSelectedItem().toString();
                break;
            case 3:
                value[3] = big_freq_real.get(sp[3].getSelectedItemPosition());
                break;
            case 4:
                value[4] = big_freq_real.get(sp[4].getSelectedItemPosition());
                break;
            case 5:
                value[5] = sp[5].getSelectedItem().toString();
                break;
            case 6:
                if (sp[6].getSelectedItem().toString().equals("Enabled"))
                    value[6] = "1";
                else
                    value[6] = "0";
                break;
            case 7:
                value[7] = sp[7].getSelectedItem().toString();
                break;
            case 8:{
                Scanner s = new Scanner(sp[8].getSelectedItem().toString()).useDelimiter("[^0-9]+");
                // The long multipliers keep the byte count from overflowing int: 2048 * 1048576 =
                // 2147483648, one above Integer.MAX_VALUE.
                value[8] = "" +  s.nextInt()*1024L*1024;
                break;}
            case 9:{
                Scanner s = new Scanner(sp[9].getSelectedItem().toString()).useDelimiter("[^0-9]+");
                value[9] = "" + s.nextInt()*1000000;
                // The power level runs opposite to list position: with 6 GPU frequencies and
                // position 0 selected, the level is 6 - 1 - 0 = 5. value[22] and value[23] are
                // always filled together with value[9].
                int power_lvl_min = gpu_freq.size() - 1 - sp[9].getSelectedItemPosition();
                value[22]= value[23]=""+power_lvl_min;
                break;}
            case 10:{
                Scanner s = new Scanner(sp[10].getSelectedItem().toString()).useDelimiter("[^0-9]+");
                value[10] = "" + s.nextInt()*1000000;
                break;}
            case 11:
                if (sp[11].getSelectedItem().toString().equals("Enabled"))
                    value[11] = "Y";
                else
                    value[11] = "N";
                break;
            case 12:
                if (sp[12].getSelectedItem().toString().equals("Disabled"))
                    value[12] =  "0";
                else if(sp[12].getSelectedItem().toString().equals("Low"))
                    value[12] = "1";
                else if(sp[12].getSelectedItem().toString().equals("Medium"))
                    value[12] = "2";
                else if(sp[12].getSelectedItem().toString().equals("High"))
                    value[12] = "3";
                break;
            case 13:
                if (sp[13].getSelectedItem().toString().equals("Disabled"))
                    value[13] = "0";
                else
                    value[13] = "1";
                break;
            case 14:
                if (sp[14].getSelectedItem().toString().equals("Disabled"))
                    value[14] = "0";
                else
                    value[14] = "0:1305600";
                break;
            case 15:
                if (sp[15].getSelectedItem().toString().equals("Disabled"))
                    value[15] =  "N";
                else
                    value[15] = "Y";
                break;
            case 16:
                value[16] =  sp[16].getSelectedItem().toString();
                break;
            case 17:{
                Scanner s = new Scanner(sp[17].getSelectedItem().toString()).useDelimiter("[^0-9]+");
                value[17] = "" + s.nextInt();
                break;}
            case 18:
                if (sp[18].getSelectedItem().toString().equals("Disabled"))
                    value[18] =  "0";
                else
                    value[18] = "1";
                break;

            //Swappiness and vfs are also set from their input dialogs
            case 19:
                // Swappiness and vfs fall back to whatever the text views currently show.
                value[19] = tva.getText().toString();
                break;
            case 20:
                value[20] = tvb.getText().toString();
                break;
            case 21:
                // input_boost_ms defaults to "50" when the boost dialog was never used.
                value[21] = "50";
                break;
            default:
                break;
        }
    }

    /**
     * Skips the setup callbacks, then, for the spinner whose id matches, converts the chosen label
     * to kernel form, keeps it in value for saving and writes it at once with echo through the
     * shell.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
//Checks for the changed spinner item and performs appropriate action.
        if(++spinner_check <=19) //This is to avoid being checked during initial setup
            return;
        else{
            // Cases are keyed by layout id, so R.id.sp1 corresponds to sp[0], sp2 to sp[1], and so
            // on.
            switch (parent.getId()){
        case R.id.sp1:{
            Log.d(logtag, "sp[0]");
            changeflag=1;
            value[0] = small_freq_real.get(sp[0].getSelectedItemPosition());
            Log.d(logtag, "value[0]=" + value[0]);
            // The raw kHz string from small_freq_real is written, not the MHz label.
            shell.executor("echo " + value[0] + " > " + path[0]);
            break;}
        case R.id.sp2:{
            Log.d(logtag, "sp[1]");
            changeflag=1;
            value[1] = small_freq_real.get(sp[1].getSelectedItemPosition());
            Log.d(logtag, "value[1]=" + value[1]);
            shell.executor("echo " + value[1] + " > " + path[1]);
            break;}
        case R.id.sp3:{
            Log.d(logtag, "sp[2]");
            changeflag=1;
            value[2] = sp[2].getSelectedItem().toString();
            shell.executor("echo " + value[2] + " > " + path[2]);
            break;}
        case R.id.sp4:{
            Log.d(logtag, "sp[3]");
            changeflag=1;
            value[3] = big_freq_real.get(sp[3].getSelectedItemPosition());
            Log.d(logtag, "value[3]=" + value[3]);
            shell.executor("echo " + value[3] + " > " + path[3]);
            break;}
        case R.id.sp5:{
            Log.d(logtag, "sp[4]");
            changeflag=1;
            value[4] = big_freq_real.get(sp[4].getSelectedItemPosition());
            Log.d(logtag, "value[4]="+value[4]);
            shell.executor("echo " + value[4] + " > " + path[4]);
            break;}
        case R.id.sp6:{
            Log.d(logtag, "sp[5]");
            changeflag=1;
            value[5] = sp[5].getSelectedItem().toString();
            shell.executor("echo " + value[5] + " > " + path[5]);
            break;}
        case R.id.sp7:{
            Log.d(logtag, "sp[6]");
            changeflag=1;
            value[6] = "0";
            if(sp[6].getSelectedItem().toString().equals("Enabled")){
                value[6] = "1";
            }
            shell.executor("echo " + value[6] + " > " + path[6]);
            break;}
        case R.id.sp8:{
            Log.d(logtag, "sp[7]");
            changeflag=1;
            // Turning zram on writes the chosen size, then runs mkswap and swapon on a separate
            // thread so the UI is not held by these commands.
            if (sp[7].getSelectedItem().toString().equals("Enabled")) {
                Scanner s = new Scanner(sp[8].getSelectedItem().toString()).useDelimiter("[^0-9]+");
                value[7] = "Enabled";
                // The same long arithmetic as set_default_value avoids overflow for 2048 MB.
                final String val = "" + s.nextInt()*1024L*1024;
                Thread t = new Thread(new Runnable(){

                    @Override
                    public void run() {
                shell.executor("echo " + val + " > " + path[8]);
                shell.executor("mkswap /dev/block/zram0");
                shell.executor("swapon /dev/block/zram0");}});
                t.start();
                sp[8].setEnabled(false);
                sp[8].setClickable(false);
                sp[8].setVisibility(View.INVISIBLE);
                tvc.setVisibility(View.VISIBLE);
                tvc.setText(sp[8].getSelectedItem().toString());

            } else {
                // Turning zram off runs swapoff on its own thread and gives back control of the
                // size spinner.
                value[7] = "Disabled";
                Thread t = new Thread(new Runnable(){

                    @Override
                    public void run() {
                shell.executor("swapoff /dev/block/zram0");}});
                t.start();
                Toast.makeText(this, "Flushing zram !", Toast.LENGTH_SHORT).show();
                sp[8].setEnabled(true);
                sp[8].setClickable(true);
                sp[8].setVisibility(View.VISIBLE);
                tvc.setVisibility(View.INVISIBLE);
            }
            break;
        }
        case R.id.sp9:{
            Log.d(logtag, "sp[8]");
            changeflag=1;
            Scanner s = new Scanner(sp[8].getSelectedItem().toString()).useDelimiter("[^0-9]+");
            value[8] = "" + s.nextInt()*1024L*1024;
            // zram accepts a new disksize only after a reset, so the reset is written before the
            // new size.
            shell.executor("echo 1 > /sys/block/zram0/reset");
            shell.executor("echo " + value[8] + " > /sys/block/zram0/disksize");
            break;
        }
        case R.id.sp10:{
            Log.d(logtag, "sp[9]");
            changeflag=1;
            Scanner s = new Scanner(sp[9].getSelectedItem().toString()).useDelimiter("[^0-9]+");
            value[9] = "" + s.nextInt()*1000000;
            // Keeps the GPU power levels in step with the new minimum frequency, using the same
            // inverse-position rule as set_default_value.
            int power_lvl_min = gpu_freq.size() - 1 - sp[9].getSelectedItemPosition();
            value[22] = value[23] = "" + power_lvl_min;
            shell.executor("echo " + value[9] + " > " + path[9]);
            shell.executor("echo "+power_lvl_min+" > "+path[22]);
            shell.executor("echo "+power_lvl_min+" > "+path[23]);
            break;
        }
        case R.id.sp11:{
            Log.d(logtag, "sp[10]");
            changeflag=1;
            Scanner s = new Scanner(sp[10].getSelectedItem().toString()).useDelimiter("[^0-9]+");
            value[10] = "" + s.nextInt()*1000000;
            shell.executor("echo " + value[10] + " > " + path[10]);
            break;
        }
        case R.id.sp12:{
            Log.d(logtag, "sp[11]");
            changeflag=1;
            if (sp[11].getSelectedItem().toString().equals("Enabled"))
                value[11] = "Y";
            else
                value[11] = "N";
            shell.executor("echo " + value[11] + " > " + path[11]);
            break;
        }
        case R.id.sp13:{
            Log.d(logtag, "sp[12]");
            changeflag=1;
            if (sp[12].getSelectedItem().toString().equals("Disabled"))
                value[12] = "0";
            else if(sp[12].getSelectedItem().toString().equals("Low"))
                value[12] = "1";
            else if(sp[12].getSelectedItem().toString().equals("Medium"))
                value[12] = "2";
            else if(sp[12].getSelectedItem().toString().equals("High"))
                value[12] = "3";
            shell.executor("echo " + value[12] + " > " + path[12]);
            break;
        }
        case R.id.sp14:{
            Log.d(logtag, "sp[13]");
            changeflag=1;
            if (sp[13].getSelectedItem().toString().equals("Disabled"))
                value[13] = "0";
            else
                value[13] = "1";
            shell.executor("echo " + value[13] + " > " + path[13]);
            break;
        }
        case R.id.sp15:{
            Log.d(logtag, "sp[14]");
            changeflag=1;
            // Disabling also dims iv3 (alpha 90 of 255) and makes it unclickable, so the boost
            // dialog cannot be opened.
            if (sp[14].getSelectedItem().toString().equals("Disabled")){
                value[14] = "0";
                iv3.setClickable(false);
                iv3.setImageAlpha(90);
            }
            else {
                iv3.setClickable(true);
                iv3.setImageAlpha(255);
                value[14] = "0:1305600";
            }
            shell.executor("echo " + value[14] + " > " + path[14]);
            break;
        }
        case R.id.sp16:{
            Log.d(logtag, "sp[15]");
            changeflag=1;
            if (sp[15].getSelectedItem().toString().equals("Disabled"))
                value[15] = "N";
            else
                value[15] = "Y";
            shell.executor("echo " + value[15] + " > " + path[15]);
            break;
        }
        case R.id.sp17:{
            Log.d(logtag, "sp[16]");
            changeflag=1;
            value[16] = sp[16].getSelectedItem().toString();
            // The scheduler is applied by running the setprop prefix with the name appended, not
            // with echo.
            shell.executor(path[16]+value[16]);
            break;
        }
        case R.id.sp18:{
            Log.d(logtag, "sp[17]");
            changeflag=1;
            Scanner s = new Scanner(sp[17].getSelectedItem().toString()).useDelimiter("[^0-9]+");
            // Only the digits of the label are kept, e.g. "1024 KB" gives "1024".
            value[17] = "" + s.nextInt();
            shell.executor("echo " + value[17] + " > " + path[17]);
            break;
        }
        case R.id.sp19:{
            Log.d(logtag, "sp[18]");
            changeflag=1;
            if (sp[18].getSelectedItem().toString().equals("Disabled"))
                value[18] = "0";
            else
                value[18] = "1";
            shell.executor("echo " + value[18] + " > " + path[18]);
            break;
        }
        default:
            break;
            }
        }
    }

    /**
     * These globs remove every temp governor file in the app's directories, whichever profile it
     * belongs to.
     */
    private void remove_temp_gov_prefs_scripts(){
        Log.d(logtag,"Removing some temp gov prefs and scripts");
        shell.executor("rm /data/data/com.solbera.radon/shared_prefs/*temp.xml");
        shell.executor("rm /data/data/com.solbera.radon/files/*temp.sh");
    }

    /**
     * Renames this profile's temp governor prefs and scripts, named
     * <profile>_govprefs_<core>_<governor>_temp, to their final names. It runs after store_prefs,
     * which fills value[2] and value[5] when they are still null.
     */
    private void preserve_final_gov_prefs_scripts(){ //To remove temp from file name
        Log.d(logtag,"Preserving final gov prefs and scripts");
        shell.executor("mv "+quote_arg("/data/data/com.solbera.radon/shared_prefs/"+profile+"_govprefs_"+firstsmallcore+"_"+value[2]+"_temp.xml")+" "+quote_arg("/data/data/com.solbera.radon/shared_prefs/"+profile+"_govprefs_"+firstsmallcore+"_"+value[2]+".xml"));
        shell.executor("mv "+quote_arg("/data/data/com.solbera.radon/files/"+profile+"_govscript_"+firstsmallcore+"_"+value[2]+"_temp.sh")+" "+quote_arg("/data/data/com.solbera.radon/files/"+profile+"_govscript_"+firstsmallcore+"_"+value[2]+".sh"));
        shell.executor("mv "+quote_arg("/data/data/com.solbera.radon/shared_prefs/"+profile+"_govprefs_"+firstbigcore+"_"+value[5]+"_temp.xml")+" "+quote_arg("/data/data/com.solbera.radon/shared_prefs/"+profile+"_govprefs_"+firstbigcore+"_"+value[5]+".xml"));
        shell.executor("mv "+quote_arg("/data/data/com.solbera.radon/files/"+profile+"_govscript_"+firstbigcore+"_"+value[5]+"_temp.sh")+" "+quote_arg("/data/data/com.solbera.radon/files/"+profile+"_govscript_"+firstbigcore+"_"+value[5]+".sh"));
    }

    /**
     * Wraps in single quotes and turns each embedded quote into '\'' so the shell reads the string
     * literally, e.g. a'b becomes 'a'\''b'.
     */
    private static String quote_arg(String s){
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * Saves slots 0 to 21, filling any untouched slot from the widgets first, with each path
     * string as its key; the script is then built from the same value array.
     */
    private void store_prefs(){
        SharedPreferences.Editor editor = getSharedPreferences(prefname, MODE_PRIVATE).edit();
        editor.putString("profile_name_user", et.getText().toString());
        for (int i=0;i<22;i++){
            if(value[i]==null){
                set_default_value(i);
            }
            editor.putString(path[i], value[i]);
        }
        // apply saves asynchronously; generate_script reads value directly, so it does not wait on
        // the prefs write.
        editor.apply();
        generate_script();
    }

    /**
     * Writes a script that replays the profile. CPU settings come first, then memory, then GPU
     * minimum, power levels and maximum, then boosts, I/O and zram last; value[22] and value[23]
     * are set whenever value[9] is.
     */
    private void generate_script(){
        File file = new File("/data/data/com.solbera.radon/files/" + scriptname + ".sh");
        try{
            // The old script is removed through the shell before a fresh one is written in its
            // place.
            shell.executor("rm " + quote_arg("/data/data/com.solbera.radon/files/" + scriptname + ".sh"));
            FileOutputStream fOut = new FileOutputStream(file);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fOut));
            bw.write("#!/sbin/sh");bw.newLine();
            bw.write("echo \"profile script started\"");bw.newLine();
            bw.write("echo "+value[0]+" > "+path[0]);bw.newLine();
            bw.write("echo "+value[1]+" > "+path[1]);bw.newLine();
            bw.write("echo "+value[2]+" > "+path[2]);bw.newLine();
            bw.write("echo "+value[3]+" > "+path[3]);bw.newLine();
            bw.write("echo "+value[4]+" > "+path[4]);bw.newLine();
            bw.write("echo "+value[5]+" > "+path[5]);bw.newLine();
            bw.write("echo "+value[6]+" > "+path[6]);bw.newLine();
            bw.write("echo "+value[19]+" > "+path[19]);bw.newLine();
            bw.write("echo "+value[20]+" > "+path[20]);bw.newLine();
            bw.write("echo "+value[9]+" > "+path[9]);bw.newLine();
            bw.write("echo "+value[22]+" > "+path[22]);bw.newLine();
            bw.write("echo "+value[23]+" > "+path[23]);bw.newLine();
            bw.write("echo "+value[10]+" > "+path[10]);bw.newLine();
            bw.write("echo "+value[11]+" > "+path[11]);bw.newLine();
            bw.write("echo "+value[12]+" > "+path[12]);bw.newLine();
            bw.write("echo "+value[13]+" > "+path[13]);bw.newLine();
            // The boost string is quoted because it may hold separators such as spaces entered in
            // the boost dialog.
            bw.write("echo \""+value[14]+"\" > "+path[14]);bw.newLine();
            bw.write("echo "+value[15]+" > "+path[15]);bw.newLine();
            bw.write(path[16]+value[16]);bw.newLine();
            bw.write("echo "+value[17]+" > "+path[17]);bw.newLine();
            bw.write("echo "+value[18]+" > "+path[18]);bw.newLine();
            bw.write("echo "+value[21]+" > "+path[21]);bw.newLine();
            // Emits marker lines that name each cluster's governor script between G0_/_G0 and
            // G1_/_G1, so anything reading the script's output can pick them out.
            bw.write("echo "+quote_arg("G0_"+profile+"_govscript_"+firstsmallcore+"_"+value[2]+".sh_G0"));bw.newLine();
            bw.write("echo "+quote_arg("G1_"+profile+"_govscript_"+firstbigcore+"_"+value[5]+".sh_G1"));bw.newLine();
            // With zram on, the device is reset and resized only when the current size differs
            // from the saved one; swap is always rebuilt afterwards.
            if(value[7].equals("Enabled")){
                bw.write("curr_size=`cat /sys/block/zram0/disksize`");bw.newLine();
                bw.write("new_size="+value[8]);bw.newLine();
                bw.write("if [ $curr_size -ne $new_size ]; then");bw.newLine();
                bw.write("swapoff /dev/block/zram0");bw.newLine();
                bw.write("echo 1 > /sys/block/zram0/reset");bw.newLine();
                bw.write("echo $new_size > /sys/block/zram0/disksize");bw.newLine();
                bw.write("fi");bw.newLine();
                bw.write("mkswap /dev/block/zram0");bw.newLine();
                bw.write("swapon /dev/block/zram0");
            }
            else if(value[7].equals("Disabled")){
                bw.write("swapoff /dev/block/zram0");
            }
            bw.newLine();bw.write("echo \"profile script finished\"");
            bw.close();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to save !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d(logtag,"Nothing selected");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backpressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        backpressed();
    }

    /**
     * Prompts only when changeflag is 1. Save stores prefs and script, then renames temp governor
     * files to final names, then deletes the remaining temps. Discard skips saving but does not
     * undo settings already written to the kernel.
     */
    private void backpressed(){
if(changeflag==1) {
    new AlertDialog.Builder(this)
            .setTitle("Confirmation")
            .setMessage("Do you want to save the changes ?")
            .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    store_prefs();
                    preserve_final_gov_prefs_scripts();
                    remove_temp_gov_prefs_scripts();
                    finish();
                }
            })
            .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(logtag,"Inside onclick discard");
                    // Temp governor files are removed only if a governor options button was
                    // clicked during this session.
                    if (gov_small!=null||gov_big!=null){
                        remove_temp_gov_prefs_scripts();
                    }
                    finish();
                }
            }).show();
}
else
    finish();
    }

    /*
* Returns the index of the last core in that device (number of cores minus one).
*/
    public int check_no_of_cores(){
        // Counts the integers in the "processor : N" lines; c starts at -1, so 8 processors give
        // 7. There are 20 attempts, and a failed one is swallowed.
        Scanner s = new Scanner(shell.executor("grep processor /proc/cpuinfo")).useDelimiter("[^0-9]+");
        int i,c = -1;
        for (i=0;i<20;i++) {
            try {
                s.nextInt();
                c++;
            }
            catch(Exception e){
            }
        }
        return  c;
    }

    public int check_cluster0_cores(){
        int lastlittlecore;
        // Uses the last character of cpu0's affected_cpus, e.g. "0 1 2 3" gives 3; an empty or
        // unreadable result falls back to 0.
        String c0=shell.readOneLine("/sys/devices/system/cpu/cpu0/cpufreq/affected_cpus");
        try {
            lastlittlecore = Integer.parseInt(c0.substring(c0.length() - 1));
        }
        catch (Exception e){
            e.printStackTrace();
            lastlittlecore = 0;
        }
        return lastlittlecore;
    }

    private void take_input_in_dialog(final TextView tv,
                                      final String head, final int index){
        // Writes the typed value, then reads the file back, so the text view and value[index] show
        // what the kernel kept rather than what was typed.
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("Set new value")
                .setView(input)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newval = input.getText().toString();
                        String st1 = tv.getText().toString();
                        shell.executor("echo "+newval+" > /proc/sys/vm/" + head);
                        st2 = shell.executor("cat /proc/sys/vm/" + head);
                        tv.setText(st2);
                        value[index] = st2;
                        // Comparing the old and read-back text only logs the difference;
                        // changeflag was already set by the click handler.
                        if (!st1.equals(st2)) {
                            Log.d(logtag,"Something changed");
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

    private void input_boost_dialog(){
        // Hints show the saved pref value if present, otherwise the live kernel value.
        SharedPreferences editor = getSharedPreferences(prefname, MODE_PRIVATE);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp1.setMargins(50,50,0,0);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                700,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp2.setMargins(50,20,0,0);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                120,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp3.setMargins(50,20,0,0);

        final TextView bs1=new TextView(this);
        bs1.setText("Input boost string");
        bs1.setTextSize(16);
        bs1.setTextColor(getResources().getColor(R.color.color_label,null));
        bs1.setLayoutParams(lp1);
        layout.addView(bs1);

        final EditText et1 = new EditText(this);
        // The cat runs even when the pref exists, because Java evaluates the default argument
        // before getString is called.
        et1.setHint(editor.getString(path[14],shell.executor("cat "+path[14])));
        et1.setLayoutParams(lp2);
        layout.addView(et1);

        final TextView bs2=new TextView(this);
        bs2.setText("Input boost ms");
        bs2.setLayoutParams(lp1);
        bs2.setTextSize(16);
        bs2.setTextColor(getResources().getColor(R.color.color_label,null));
        layout.addView(bs2);

        final EditText et2 = new EditText(this);
        et2.setHint(editor.getString(path[21],shell.executor("cat "+path[21])));
        et2.setLayoutParams(lp3);
        layout.addView(et2);

        new AlertDialog.Builder(this)
                .setTitle("Enter new parameters")
                .setView(layout)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String new_ibstr = et1.getText().toString();
                        String new_ms = et2.getText().toString();
                        // Both fields are written as typed, including when left empty, and then
                        // read back into value[14] and value[21] so that saving records what the
                        // kernel kept.
                        shell.executor("echo "+new_ibstr+" > "+path[14]);
                        shell.executor("echo "+new_ms+" > "+path[21]);
                        st2 = shell.executor("cat "+path[14]);
                        value[14] = st2;
                        st2 = shell.executor("cat "+path[21]);
                        value[21] = st2;
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
