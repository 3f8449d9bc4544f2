/*
 * Shows a read-only summary of one tuning profile, whose name arrives as the "profile" Intent
 * extra and also becomes the screen title. onCreate binds the views, then load_data parses a
 * per-device XML file in the app's files directory and fills six summary TextViews with values for
 * that profile. The little and big cluster buttons both open hardgovpop, passing the same profile
 * plus a "cluster" extra of "little" or "big". load_data must run after profile is read, because
 * every XML tag name it looks up ends with the profile name.
 */
package com.solbera.radon.performance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HardProfileActivity extends AppCompatActivity {

    CardView littleCard, bigCard, memoryCard, gpuCard, cpuBoostCard, ioCard;
    Button littleClusterButton, bigClusterButton;
    TextView littleSummary, bigSummary, memorySummary, gpuSummary, cpuBoostSummary, ioSummary;
    ShellHelper shellHelper;
    String profile;
    final String prefs_dir = "/data/data/com.solbera.radon/shared_prefs";
    /**
     * Only used to build the XML file name, so "kenzo" makes load_data read
     * rkc_profiles_kenzo.xml.
     */
    String device = "kenzo";

    /**
     * Initializes all the views and sets the onClickListeners
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hard_profile);

        //Toolbar settings
        profile = getIntent().getStringExtra("profile");
        // If the extra is missing, profile is null, and string concatenation in load_data then
        // produces tag names ending in "_null", which match nothing.
        setTitle(profile);

        //Define components
        littleCard = findViewById(R.id.cv1);
        bigCard = findViewById(R.id.cv2);
        memoryCard = findViewById(R.id.cv3);
        gpuCard = findViewById(R.id.cv4);
        cpuBoostCard = findViewById(R.id.cv5);
        ioCard = findViewById(R.id.cv6);
        littleClusterButton = findViewById(R.id.button1);
        bigClusterButton = findViewById(R.id.button2);
        littleSummary = findViewById(R.id.textView14);
        bigSummary = findViewById(R.id.textView15);
        memorySummary = findViewById(R.id.textView16);
        gpuSummary = findViewById(R.id.textView17);
        cpuBoostSummary = findViewById(R.id.textView18);
        ioSummary = findViewById(R.id.textView19);

        //Configure
        shellHelper = MainActivity.sh2;

        //Read the profile file and set up summary
        load_data();

        //Add onClickListener for Little Cluster button
        littleClusterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras carry which profile and which cluster the next screen works on; the
                // big-cluster listener differs only in sending "big".
                Intent intent = new Intent(HardProfileActivity.this, hardgovpop.class);
                intent.putExtra("profile", profile);
                intent.putExtra("cluster", "little");
                startActivity(intent);
            }
        });

        //Add onClickListener for Big Cluster button
        bigClusterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HardProfileActivity.this, hardgovpop.class);
                intent.putExtra("profile", profile);
                intent.putExtra("cluster", "big");
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the values of the current profile from the device's profile XML file
     * and sets the summary texts
     */
    private void load_data() {
        // getFilesDir() is the app's private files directory, so the path resolves to
        // <filesDir>/rkc_profiles_kenzo.xml with the current device value.
        File rkc_prefs = new File(getFilesDir() + "/rkc_profiles_" + device + ".xml");
        // Try-with-resources closes the stream whether parsing succeeds or throws.
        try (InputStream fileStream = new FileInputStream(rkc_prefs.getPath())) {
            //Init doc
            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = dBuilder.parse(fileStream);

            //Get Little Cluster settings
            String littleInText = "";
            //Get min freq
            String minFreqL = ((Element) doc.getElementsByTagName("scaling_min_freq_little"+"_"+profile).item(0)).getAttribute("value");
            // Values are joined with newlines, and the last one has none, so the little summary
            // becomes three lines: min frequency, max frequency, governor, e.g.
            // "300000\n1400000\ninteractive".
            littleInText += minFreqL + "\n";
            //Get max freq
            String maxFreqL = ((Element) doc.getElementsByTagName("scaling_max_freq_little"+"_"+profile).item(0)).getAttribute("value");
            littleInText += maxFreqL + "\n";
            //Get governor
            String govL = ((Element) doc.getElementsByTagName("scaling_governor_little"+"_"+profile).item(0)).getAttribute("value");
            littleInText += govL;

            //Get Big Cluster Settings
            String bigInText = "";
            //Get min freq
            String minFreqB = ((Element) doc.getElementsByTagName("scaling_min_freq_big"+"_"+profile).item(0)).getAttribute("value");
            bigInText += minFreqB + "\n";
            //get max freq
            String maxFreqB = ((Element) doc.getElementsByTagName("scaling_max_freq_big"+"_"+profile).item(0)).getAttribute("value");
            bigInText += maxFreqB + "\n";
            //get governor
            String govB = ((Element) doc.getElementsByTagName("scaling_governor_big"+"_"+profile).item(0)).getAttribute("value");
            bigInText += govB;

            //Get memory info
            String memInText = "";
            //GET LMK state
            String lmk = ((Element) doc.getElementsByTagName("adaptive_lmk"+"_"+profile).item(0)).getAttribute("value");
            memInText += lmk + "\n";
            //GET ZRAM state
            String zram = ((Element) doc.getElementsByTagName("zram"+"_"+profile).item(0)).getAttribute("value");
            memInText += zram + "\n";
            //GET ZRAM size
            String zSize = ((Element) doc.getElementsByTagName("zram_size"+"_"+profile).item(0)).getAttribute("value");
            memInText += zSize + "\n";
            //GET SWAPPINESS
            String swappiness = ((Element) doc.getElementsByTagName("swappiness"+"_"+profile).item(0)).getAttribute("value");
            memInText += swappiness + "\n";
            //GET VFS
            String vfs = ((Element) doc.getElementsByTagName("vfs"+"_"+profile).item(0)).getAttribute("value");
            memInText += vfs;

            //Get GPU info
            String gpuInText = "";
            //Get gpu min freq
            String gpuMin = ((Element) doc.getElementsByTagName("gpu_min"+"_"+profile).item(0)).getAttribute("value");
            gpuInText += gpuMin + "\n";
            //Get gpu max freq
            String gpuMax = ((Element) doc.getElementsByTagName("gpu_max"+"_"+profile).item(0)).getAttribute("value");
            gpuInText += gpuMax + "\n";
            //Get adreno idler
            String adrIdler = ((Element) doc.getElementsByTagName("adreno_idler"+"_"+profile).item(0)).getAttribute("value");
            gpuInText += adrIdler + "\n";
            //Get adreno boost
            String adrBoost = ((Element) doc.getElementsByTagName("adreno_boost"+"_"+profile).item(0)).getAttribute("value");
            gpuInText += adrBoost;

            //Get CPU Boost info
            String cpuBoostText = "";
            //Get touch boost
            String touchBoost = ((Element) doc.getElementsByTagName("touch_boost"+"_"+profile).item(0)).getAttribute("value");
            cpuBoostText += touchBoost + "\n";
            //Get input boost
            String inBoost = ((Element) doc.getElementsByTagName("input_boost"+"_"+profile).item(0)).getAttribute("value");
            cpuBoostText += inBoost + "\n";
            //Get wakeup boost
            String wuBoost = ((Element) doc.getElementsByTagName("wakeup_boost"+"_"+profile).item(0)).getAttribute("value");
            cpuBoostText += wuBoost;

            //Get IO info
            String ioText = "";
            //IO Sched
            String ioSched = ((Element) doc.getElementsByTagName("scheduler"+"_"+profile).item(0)).getAttribute("value");
            ioText += ioSched + "\n";
            //Readahead
            String readAhead = ((Element) doc.getElementsByTagName("readahead"+"_"+profile).item(0)).getAttribute("value");
            ioText += readAhead + "\n";
            //Fsync
            String fsync = ((Element) doc.getElementsByTagName("fsync"+"_"+profile).item(0)).getAttribute("value");
            ioText += fsync;

            //Set component texts
            littleSummary.setText(littleInText);
            bigSummary.setText(bigInText);
            memorySummary.setText(memInText);
            gpuSummary.setText(gpuInText);
            cpuBoostSummary.setText(cpuBoostText);
            ioSummary.setText(ioText);


        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
