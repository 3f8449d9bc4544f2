/*
 * Shows a popup that lists backup folders under /sdcard/radon/ and restores one into the app's
 * data directory. onCreate runs "ls" through the shell taken from MainActivity.sh1 and makes one
 * button for each output line, plus a button that deletes every backup. Tapping a backup button
 * lists its shared_prefs folder and writes a "temp" key to each preference file with that name. It
 * then copies the whole backup folder over /data/data/com.solbera.radon/, writes the key again and
 * closes the popup. If the listing is empty, a single "No backups found" label is shown instead.
 */
package com.solbera.radon.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;

public class restorepop extends Activity
{
    /**
     * rl3 is the container for every generated view, rl1 only dismisses the popup, and rl2 is
     * resized to wrap its content.
     */
    RelativeLayout rl1,rl2,rl3;
    ShellHelper primaryShell;
    final String logtag="restorepop";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restorepop);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.border,null));
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent,null));
        rl1=findViewById(R.id.rl1);
        rl2=findViewById(R.id.rl2);
        rl3=findViewById(R.id.rl3);
        rl2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        rl1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Depends on MainActivity.sh1 being set before this activity starts; executor returns the
        // command output as one String.
        primaryShell=MainActivity.sh1;
        // Each backup folder name arrives on its own line, and empty output is treated as having
        // no backups.
        String lines=primaryShell.executor("ls /sdcard/radon/");
        if(lines.length()==0)
        {
            Log.d(logtag,"No backups found");
            TextView noback=new TextView(this);
            noback.setText("No backups found !");
            noback.setTextColor(getResources().getColor(R.color.color_label_dark_theme,null));
            RelativeLayout.LayoutParams model=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            noback.setLayoutParams(model);
            noback.setTypeface(Typeface.DEFAULT_BOLD);
            rl3.addView(noback);
        }
        else
        {
            // Density turns the 35dp button height into pixels, e.g. 35 * 2.0 = 70 px.
            float scale=getResources().getDisplayMetrics().density;
            String[] lineneeded;
            lineneeded=lines.split("\n");
            int count=countLines(lines);
            Log.d(logtag,"lines: "+count);
            Button b[]=new Button[count];
            int i;
            // Button ids start at 7 so each one can be placed below the previous one
            for(i=0; i<count; i++)
            {
                b[i]=new Button(this);
                b[i].setBackground(getResources().getDrawable(R.drawable.buttonbg, null));
                b[i].setTextColor(Color.WHITE);
                b[i].setText(lineneeded[i]);
                b[i].setTextSize(12);
                b[i].setId(i+7);
                Log.d(logtag,lineneeded[i]);
                if(i>0)
                {
                    RelativeLayout.LayoutParams model=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (35*scale));
                    // Anchors the button below the previous one: for i = 1 the id is 8 and it sits
                    // below id 7.
                    model.addRule(RelativeLayout.BELOW,i+6);
                    model.setMargins(0,40,0,0);
                    b[i].setLayoutParams(model);
                }
                else
                {
                    RelativeLayout.LayoutParams model=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (35*scale));
                    b[i].setTextSize(12);
                    b[i].setLayoutParams(model);
                }
                rl3.addView(b[i]);
            }
            Button mybutton=new Button(this);
            mybutton.setBackground(getResources().getDrawable(R.drawable.buttonbg, null));
            mybutton.setTextColor(Color.WHITE);
            mybutton.setText("DELETE ALL BACKUPS");
            mybutton.setTextSize(12);
            RelativeLayout.LayoutParams model=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (35*scale));
            // count + 6 is the id of the last backup button, e.g. three backups give ids 7, 8 and
            // 9, so this goes below 9.
            model.addRule(RelativeLayout.BELOW,count+6);
            model.setMargins(0,40,0,0);
            mybutton.setLayoutParams(model);
            rl3.addView(mybutton);
            mybutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes every backup folder and closes without refreshing the list.
                    primaryShell.executor("rm -rf /sdcard/radon/*");
                    finish();
                }
            });
            for(i=0;i<count;i++)
            {
                // Copied into a local so each listener keeps its own folder name.
                String text=b[i].getText().toString();
                b[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(logtag,"text: "+text);
                        // Quote the backup folder name for the shell
                        String quoted="'"+text.replace("'","'\\''")+"'";
                        String lines1=primaryShell.executor("ls /sdcard/radon/"+quoted+"/shared_prefs/");
                        Log.d(logtag,lines1);
                        int count1=countLines(lines1);
                        String [] lilneed;
                        lilneed=lines1.split("\n");
                        // Strip the ".xml" extension to get the preference names
                        for(int j=0;j<count1;j++)
                        {
                            lilneed[j]=lilneed[j].substring(0,lilneed[j].length()-4);
                            Log.d(logtag,lilneed[j]);
                            // getSharedPreferences with MODE_PRIVATE creates the preference file
                            // if absent, and commit writes it to disk at once.
                            SharedPreferences pref=getSharedPreferences(lilneed[j],MODE_PRIVATE);
                            SharedPreferences.Editor editor=pref.edit();
                            editor.putInt("temp",0);
                            editor.commit();
                        }
                        // Copies every entry in the backup folder, including shared_prefs, over
                        // the app's data directory.
                        primaryShell.executor("cp -rf /sdcard/radon/"+quoted+"/* /data/data/com.solbera.radon/");
                        // Writes "temp" to the same preference names again once the copy has
                        // finished.
                        for(int j=0;j<count1;j++)
                        {
                            Log.d(logtag,lilneed[j]);
                            SharedPreferences pref=getSharedPreferences(lilneed[j],MODE_PRIVATE);
                            SharedPreferences.Editor editor=pref.edit();
                            editor.putInt("temp",0);
                            editor.commit();
                        }
                        Toast.makeText(restorepop.this,"Restore complete !",Toast.LENGTH_SHORT).show();
                        // Preferences already loaded in this process stay cached in memory, so the
                        // user is asked to restart the app.
                        Toast.makeText(restorepop.this,"Please restart the app so that restore can take effect !",Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        }
    }
    /**
     * Counts \r\n, \r or \n as one break each; an empty string has no lines.
     */
    private static int countLines(String str)
    {
        // split on an empty string yields one empty element, so the empty check is needed to
        // return 0; "a\r\nb" gives 2.
        String[] lines = str.split("\r\n|\r|\n");
        return  str.isEmpty() ? 0 : lines.length;
    }
}
