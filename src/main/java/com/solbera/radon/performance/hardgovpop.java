package com.solbera.radon.performance;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbera.radon.R;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Popup with a preset profile's governor for one cluster and its tunables, from the device's
 * profile XML: scaling_governor_<cluster>_<profile> and each govtunable_<cluster>_<profile>.
 */
public class hardgovpop extends Activity {
    RelativeLayout rl1, rl2;
    TextView tv, tv_head;
    String device = "kenzo";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displayhardpop);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.border, null));
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, null));
        String profile = getIntent().getStringExtra("profile");
        String cluster = getIntent().getStringExtra("cluster");
        tv_head = (TextView) findViewById(R.id.tv3);
        tv = (TextView) findViewById(R.id.tv2);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try (FileInputStream in = new FileInputStream(getFilesDir() + "/rkc_profiles_" + device + ".xml")) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            String suffix = "_" + cluster + "_" + profile;
            tv_head.setText(cluster + " cluster: " + ((Element) doc.getElementsByTagName("scaling_governor" + suffix).item(0)).getAttribute("value"));
            NodeList tunables = doc.getElementsByTagName("govtunable" + suffix);
            String s = "";
            for (int i = 0; i < tunables.getLength(); i++) {
                Element e = (Element) tunables.item(i);
                s += (i > 0 ? "\n" : "") + e.getAttribute("name") + ": " + e.getAttribute("value");
            }
            tv.setText(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
