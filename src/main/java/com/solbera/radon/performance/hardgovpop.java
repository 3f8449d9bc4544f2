/*
 * Reads the profile and cluster extras and parses the device profile XML that MainActivity copies
 * into the files directory. It shows the matching governor as the title and each matching tunable
 * as a "name: value" line.
 */
package com.solbera.radon.performance;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solbera.radon.util.popup;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Popup with a preset profile's governor for one cluster and its tunables, from the device's
 * profile XML: scaling_governor_<cluster>_<profile> and each govtunable_<cluster>_<profile>.
 */
public class hardgovpop extends popup {
    /**
     * This must match MainActivity's device_name, or the XML opened below is not the file copied
     * at start.
     */
    String device = "kenzo";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String profile = getIntent().getStringExtra("profile");
        String cluster = getIntent().getStringExtra("cluster");
        try (FileInputStream in = new FileInputStream(getFilesDir() + "/rkc_profiles_" + device + ".xml")) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            // Element names carry both extras, e.g. cluster X and profile 1 give
            // scaling_governor_X_1 and govtunable_X_1.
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
