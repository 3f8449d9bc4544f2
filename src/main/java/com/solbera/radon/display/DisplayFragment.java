/*
 * Shows a display-profile screen of six radio buttons: three fixed presets and three
 * user-configured custom profiles. Choosing one applies it by sourcing a shell script through the
 * shared secondary shell, and stores its number (1 to 6) under "profile" in a private preferences
 * file. onResume reads that number back to recheck the matching button, and relabels the custom
 * buttons from a second preferences file. Image buttons open popup activities that view or
 * configure a profile. Each applied click clears the other radio group, so only one profile stays
 * checked across both groups.
 */
package com.solbera.radon.display;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;

import java.io.File;

public class DisplayFragment extends Fragment {
    /**
     * Feeds the script name built in onCreateView, giving "rkc_profiles_kenzo.sh" with the value
     * shown.
     */
    String device_name="kenzo";
    /**
     * Indexes 0 to 2 are the presets and 3 to 5 are the custom profiles; a stored profile number n
     * corresponds to rb[n-1].
     */
    RadioButton rb[];
    FragmentActivity fav;
    String script;
    TextView tv_warn,tv_warn1;
    RelativeLayout rlrp1,rlrp2,rlcp1,rlcp2;
    RadioGroup rg1,rg2;
    CardView cv1,cv2,cv3;
    TimePicker tp1;
    ImageView iv1,iv2,iv3,iv4,iv5,iv6;
    /**
     * Profile number (4, 5 or 6) of the custom button last applied in this fragment instance, or 0
     * after a preset. It lets a failed custom click put the check back where it was. It is not
     * persisted, so it starts at 0 in each new instance even when onResume rechecks a custom
     * button.
     */
    int last_custom_profile=0;
    final String prefname="profile_prefs_display";
    final String logtag="DisplayFragment";
    /**
     * Reads the static MainActivity.sh2 once, when the fragment object is constructed, so sh2 must
     * already be set by then; later reassignments of sh2 are not seen here.
     */
    ShellHelper secondaryShell = MainActivity.sh2;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every listener and helper below uses fav, so they all rely on onCreateView having run
        // first.
        fav=getActivity();
        script="rkc_profiles_"+device_name+".sh";
        View vw=inflater.inflate(R.layout.fragment_display, container, false);
        rb=new RadioButton[6];
        rb[0]=vw.findViewById(R.id.rb1);
        rb[1]=vw.findViewById(R.id.rb2);
        rb[2]=vw.findViewById(R.id.rb3);
        rb[3]=vw.findViewById(R.id.rb4);
        rb[4]=vw.findViewById(R.id.rb5);
        rb[5]=vw.findViewById(R.id.rb6);
        cv1=vw.findViewById(R.id.cv1);
        cv2=vw.findViewById(R.id.cv2);
        cv3=vw.findViewById(R.id.cv3);
        rlrp1=vw.findViewById(R.id.rlrp1);
        rlrp2=vw.findViewById(R.id.rlrp2);
        rlcp1=vw.findViewById(R.id.rlcp1);
        rlcp2=vw.findViewById(R.id.rlcp2);
        // One Animation object is shared by all three cards, so they fade together.
        Animation animation= AnimationUtils.loadAnimation(fav, R.anim.fade_less);
        cv1.setAnimation(animation);
        cv2.setAnimation(animation);
        cv3.setAnimation(animation);
        fav.getSharedPreferences(prefname,Context.MODE_PRIVATE);

        rg1=vw.findViewById(R.id.rg1);
        rg2=vw.findViewById(R.id.rg2);

        iv1=vw.findViewById(R.id.iv1);
        iv2=vw.findViewById(R.id.iv2);
        iv3=vw.findViewById(R.id.iv3);
        iv4=vw.findViewById(R.id.iv4);
        iv5=vw.findViewById(R.id.iv5);
        iv6=vw.findViewById(R.id.iv6);

        // Preset click: sources the device script with argument "4", unchecks the custom group,
        // forgets the last custom profile and saves profile 1. apply() updates the preferences in
        // memory at once and writes to disk in the background.
        rb[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondaryShell.executor("source "+fav.getFilesDir()+"/"+script+" "+"4");
                rg2.clearCheck();
                last_custom_profile=0;
                SharedPreferences prefs=fav.getSharedPreferences(prefname,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1=prefs.edit();
                editor1.putInt("profile",1);
                editor1.apply();
            }
        });

        // Same as the first preset, but passes argument "5" and saves profile 2.
        rb[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondaryShell.executor("source "+fav.getFilesDir()+"/"+script+" "+"5");
                rg2.clearCheck();
                last_custom_profile=0;
                SharedPreferences prefs=fav.getSharedPreferences(prefname,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2=prefs.edit();
                editor2.putInt("profile",2);
                editor2.apply();
            }
        });

        // Same as the first preset, but passes argument "6" and saves profile 3.
        rb[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondaryShell.executor("source "+fav.getFilesDir()+"/"+script+" "+"6");
                rg2.clearCheck();
                last_custom_profile=0;
                SharedPreferences prefs=fav.getSharedPreferences(prefname,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor3=prefs.edit();
                editor3.putInt("profile",3);
                editor3.apply();
            }
        });

        // Custom click: the profile is applied only if its script file exists in the app's files
        // directory; otherwise the click is undone and a toast asks the user to configure the
        // profile.
        rb[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File f1=new File(fav.getFilesDir()+"/display_soft_Custom1.sh");
                if(f1.exists())
                {
                    secondaryShell.executor("source "+fav.getFilesDir()+"/display_soft_Custom1.sh");
                    // Clearing rg1 unchecks whichever preset was active, because this button lives
                    // in the other group.
                    rg1.clearCheck();
                    last_custom_profile=4;
                    SharedPreferences prefs=fav.getSharedPreferences(prefname,Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor4=prefs.edit();
                    editor4.putInt("profile",4);
                    editor4.apply();
                }
                else
                {
                    // Undo the check and restore the previously applied custom button. If
                    // last_custom_profile is 0, no custom button stays checked.
                    rb[3].setChecked(false);
                    if(last_custom_profile==5) rb[4].setChecked(true);
                    else if(last_custom_profile==6) rb[5].setChecked(true);
                    Toast.makeText(fav, "Please configure this profile first !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rb[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File f2=new File(fav.getFilesDir()+"/display_soft_Custom2.sh");
                if(f2.exists())
                {
                    secondaryShell.executor("source "+fav.getFilesDir()+"/display_soft_Custom2.sh");
                    rg1.clearCheck();
                    last_custom_profile=5;
                    SharedPreferences prefs=fav.getSharedPreferences(prefname,Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor5=prefs.edit();
                    editor5.putInt("profile",5);
                    editor5.apply();
                }
                else
                {
                    // Mirrors the fallback of the first custom button: with last_custom_profile at
                    // 4 or 6 that button is rechecked, and with 0 none is.
                    rb[4].setChecked(false);
                    if(last_custom_profile==4) rb[3].setChecked(true);
                    else if(last_custom_profile==6) rb[5].setChecked(true);
                    Toast.makeText(fav, "Please configure this profile first !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rb[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File f3=new File(fav.getFilesDir()+"/display_soft_Custom3.sh");
                if(f3.exists())
                {
                    secondaryShell.executor("source "+fav.getFilesDir()+"/display_soft_Custom3.sh");
                    rg1.clearCheck();
                    last_custom_profile=6;
                    SharedPreferences prefs=fav.getSharedPreferences(prefname,Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor6=prefs.edit();
                    editor6.putInt("profile",6);
                    editor6.apply();
                }
                else
                {
                    // Mirrors the same fallback for the third custom button, checking 5 before 4.
                    rb[5].setChecked(false);
                    if(last_custom_profile==5) rb[4].setChecked(true);
                    else if(last_custom_profile==4) rb[3].setChecked(true);
                    Toast.makeText(fav, "Please configure this profile first !", Toast.LENGTH_SHORT).show();
                }
            }
        });




        // The three preset images open displayhardpop. The "profile" extra becomes the prefix of
        // the XML tag names that popup reads, e.g. "colors_warm_r".
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(fav,displayhardpop.class);
                i.putExtra("profile","colors_warm");
                startActivity(i);
            }
        });

        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(fav,displayhardpop.class);
                i.putExtra("profile","colors_cool");
                startActivity(i);
            }
        });

        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(fav,displayhardpop.class);
                i.putExtra("profile","colors_standard");
                startActivity(i);
            }
        });

        iv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three custom images open displaysoftpop with "Custom1" to "Custom3", the
                // same suffix used in the script file names and the name preference keys.
                Intent i=new Intent(fav,displaysoftpop.class);
                i.putExtra("profile","Custom1");
                startActivity(i);
            }
        });

        iv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(fav,displaysoftpop.class);
                i.putExtra("profile","Custom2");
                startActivity(i);
            }
        });

        iv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(fav,displaysoftpop.class);
                i.putExtra("profile","Custom3");
                startActivity(i);
            }
        });
        return vw;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing key gives 0, so no button is checked on first run; any value outside 0 to 6
        // also leaves every button unchanged.
        int prof=getActivity().getSharedPreferences(prefname,Context.MODE_PRIVATE).getInt("profile",0);
        switch(prof)
        {
            case 0:
                break;
            case 1:
                rb[0].setChecked(true);
                break;
            case 2:
                rb[1].setChecked(true);
                break;
            case 3:
                rb[2].setChecked(true);
                break;
            case 4:
                rb[3].setChecked(true);
                break;
            case 5:
                rb[4].setChecked(true);
                break;
            case 6:
                rb[5].setChecked(true);
                break;
        }
        // Custom button labels fall back to "Custom1" to "Custom3" when no user name is stored.
        SharedPreferences prefs=getActivity().getSharedPreferences("display_soft_prefs",Context.MODE_PRIVATE);
        rb[3].setText(prefs.getString("Custom1user_name","Custom1"));
        rb[4].setText(prefs.getString("Custom2user_name","Custom2"));
        rb[5].setText(prefs.getString("Custom3user_name","Custom3"));
    }
    /**
     * Swaps each inner layout for a white warning text, so the radio buttons can't be reached
     * while the warning shows. New TextViews are created on every call.
     */
    void disable_all_radio_buttons()
    {
        tv_warn1=new TextView(fav);
        tv_warn=new TextView(fav);
        RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 20 * density turns 20 dp into pixels; for example, a density of 2.75 gives 55 px after
        // the int cast truncates.
        float d=fav.getResources().getDisplayMetrics().density;
        rlp.setMargins(0,0,0,(int)(20*d));
        rlrp1.removeView(rlrp2);
        tv_warn.setText("Disable nightshift to change profiles.");
        tv_warn.setTextColor(0xffffffff);
        tv_warn.setLayoutParams(rlp);
        rlrp1.addView(tv_warn);

        // The second warning gets its own LayoutParams instead of sharing rlp with the first.
        RelativeLayout.LayoutParams rlp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp1.setMargins(0,0,0,(int)(20*d));
        rlcp1.removeView(rlcp2);
        tv_warn1.setText("Disable nightshift to change profiles.");
        tv_warn1.setTextColor(0xffffffff);
        tv_warn1.setLayoutParams(rlp1);
        rlcp1.addView(tv_warn1);
    }
    /**
     * removeAllViews runs first so that rlrp2 and rlcp2 have no parent when re-added; adding a
     * view that already has a parent throws IllegalStateException. It also drops the warning text
     * views and any other children of the outer layouts.
     */
    void enable_all_radio_buttons()
    {
        rlrp1.removeAllViews();
        rlrp1.addView(rlrp2);
        rlcp1.removeAllViews();
        rlcp1.addView(rlcp2);
    }
    /**
     * Maps a stored profile number to a display name. Presets come from string resources, while 4
     * to 6 return the custom button's current label; for example, p=5 returns rb[4]'s text, which
     * onResume set from "Custom2user_name". 0 gives "not selected", and any other number gives
     * "Standard".
     */
    public String get_active_profile_name(int p)
    {
        String s;
        switch(p)
        {
            case 0:
                s="not selected";
                break;
            case 1:
                s=getResources().getString(R.string.enhanced_warm);
                break;
            case 2:
                s=getResources().getString(R.string.enhanced_cool);
                break;
            case 3:
                s=getResources().getString(R.string.standard);
                break;
            case 4:
                s=rb[3].getText().toString();
                break;
            case 5:
                s=rb[4].getText().toString();
                break;
            case 6:
                s=rb[5].getText().toString();
                break;
            default:
                s="Standard";
                break;
        }
        return s;
    }
}
