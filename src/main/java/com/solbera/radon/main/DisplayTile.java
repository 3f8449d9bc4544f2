/*
 * Quick Settings tile that cycles the display through colour profiles numbered 1 to 6, storing the
 * current number under "profile" in "profile_prefs_display". onStartListening labels the tile from
 * that number. onClick moves to the next profile, runs its shell script, stores the number and
 * relabels the tile. Profiles 1 to 3 source the device script with arguments 4 to 6. Profiles 4 to
 * 6 source display_soft_Custom1.sh to Custom3.sh in the app's files directory, take their names
 * from "display_soft_prefs", and are skipped when their file does not exist.
 */
package com.solbera.radon.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.annotation.RequiresApi;

import com.solbera.radon.R;

import java.io.File;

@RequiresApi(api = Build.VERSION_CODES.N)
public class DisplayTile extends TileService {

    final String logtag = "DisplayTile";
    ShellHelper sh1;
    /**
     * The script name is built from device_name when the tile object is created, so changing
     * device_name afterwards does not change it.
     */
    String device_name = "kenzo", script = "rkc_profiles_" + device_name + ".sh";

    @Override
    public void onStartListening(){
        super.onStartListening();
        Tile tile = getQsTile();
        tile.setIcon(Icon.createWithResource(this, R.drawable.display_white));
        tile.setState(Tile.STATE_ACTIVE);
        tile.updateTile();
        SharedPreferences sp = getSharedPreferences("profile_prefs_display", Context.MODE_PRIVATE);
        SharedPreferences spcust = getSharedPreferences("display_soft_prefs", Context.MODE_PRIVATE);
        // 0 is the value when nothing has been stored and shows as "Unknown"; a number outside 0
        // to 6 leaves the label unchanged.
        int profile=sp.getInt("profile",0);
        switch(profile){
            case 0:
                tile.setLabel("Unknown");
                tile.updateTile();
                break;
            case 1:
                tile.setLabel("Enhanced ( warm )");
                tile.updateTile();
                break;
            case 2:
                tile.setLabel("Enhanced ( cool )");
                tile.updateTile();
                break;
            case 3:
                tile.setLabel("Standard");
                tile.updateTile();
                break;
            case 4:
                tile.setLabel(spcust.getString("Custom1user_name","Custom1"));
                tile.updateTile();
                break;
            case 5:
                tile.setLabel(spcust.getString("Custom2user_name","Custom2"));
                tile.updateTile();
                break;
            case 6:
                tile.setLabel(spcust.getString("Custom3user_name","Custom3"));
                tile.updateTile();
                break;
        }
    }

    @Override
    public void onClick(){
        super.onClick();
        sh1 = new ShellHelper(1);
        Tile tile = getQsTile();
        tile.setState(Tile.STATE_ACTIVE);
        tile.updateTile();
        SharedPreferences sp = getSharedPreferences("profile_prefs_display", Context.MODE_PRIVATE);
        SharedPreferences.Editor spedit = getSharedPreferences("profile_prefs_display", Context.MODE_PRIVATE).edit();
        // The three existence checks run in order, so skips chain. From 3, with Custom1 missing
        // and Custom2 present, the next profile is 5; with all three missing, 4 goes on to 1. From
        // 6 the next number is 7, which wraps to 1, and from 0 it is 1.
        int p=sp.getInt("profile",0),np = p+1;
        if(np == 4){
            File file_hard = new File (getFilesDir() + "/display_soft_Custom1.sh");
            if (!file_hard.exists()) np=5;
        }
        if(np==5) {
            File file_hard = new File(getFilesDir() + "/display_soft_Custom2.sh");
            if (!file_hard.exists()) np = 6;
        }
        if(np==6){
            File file_hard = new File (getFilesDir() + "/display_soft_Custom3.sh");
            if(!file_hard.exists()) np=1;
        }
        if(np > 6) np = 1;
        // The number is stored with apply, which writes in the background. For the built-in
        // profiles the script runs before the label changes; for the custom ones it runs after.
        switch (np){
            case 1:
                sh1.executor("source " + getFilesDir() + "/" + script + " 4");
                spedit.putInt("profile",1);
                spedit.apply();
                tile.setLabel("Enhanced ( warm )");
                tile.updateTile();
                break;
            case 2:
                sh1.executor("source " + getFilesDir() + "/" + script + " 5");
                spedit.putInt("profile",2);
                spedit.apply();
                tile.setLabel("Enhanced ( cool )");
                tile.updateTile();
                break;
            case 3:
                sh1.executor("source " + getFilesDir() + "/" + script + " 6");
                spedit.putInt("profile",3);
                spedit.apply();
                tile.setLabel("Standard");
                tile.updateTile();
                break;
            case 4:
                tile.setLabel(getSharedPreferences("display_soft_prefs", Context.MODE_PRIVATE).getString("Custom1user_name","Custom1"));
                tile.updateTile();
                sh1.executor("source " + getFilesDir() + "/display_soft_Custom1.sh");
                spedit.putInt("profile",4);
                spedit.apply();
                break;
            case 5:
                tile.setLabel(getSharedPreferences("display_soft_prefs", Context.MODE_PRIVATE).getString("Custom2user_name","Custom2"));
                tile.updateTile();
                sh1.executor("source " + getFilesDir() + "/display_soft_Custom2.sh");
                spedit.putInt("profile",5);
                spedit.apply();
                break;
            case 6:
                tile.setLabel(getSharedPreferences("display_soft_prefs", Context.MODE_PRIVATE).getString("Custom3user_name","Custom3"));
                tile.updateTile();
                sh1.executor("source " + getFilesDir() + "/display_soft_Custom3.sh");
                spedit.putInt("profile",6);
                spedit.apply();
                break;
        }
    }
}
