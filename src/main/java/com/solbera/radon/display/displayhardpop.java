/*
 * Popup that shows the stored values of one preset display profile. It reads an XML file from the
 * app's files directory and takes the "value" attribute of the first element for each of six tags,
 * named from the "profile" extra plus _r, _g, _b, _s, _v and _c. It joins them with newlines into
 * the body text.
 */
package com.solbera.radon.display;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.solbera.radon.util.popup;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class displayhardpop extends popup {
    final String logtag="displayhardpop";
    String device="kenzo";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String profile=getIntent().getStringExtra("profile");
        // Only warm and cool set a heading here; "colors_standard" keeps the heading the popup
        // base class provides.
        if(profile.equals("colors_warm"))tv_head.setText("Enhanced ( warm )");
        else if(profile.equals("colors_cool"))tv_head.setText("Enhanced ( cool )");
        Log.d(logtag,profile);
        File f=new File(getFilesDir()+"/rkc_profiles_"+device+".xml");
        try (InputStream in = new FileInputStream(f.getPath()))
        {
            DocumentBuilder builder= DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc=builder.parse(in);
            Element e;
            // item(0) is null when a tag is absent, so getAttribute then throws. The catch below
            // only logs it, leaving the body text as it was.
            String s=((Element)doc.getElementsByTagName(profile+"_r").item(0)).getAttribute("value");
            e=(Element)doc.getElementsByTagName(profile+"_g").item(0);
            s=s+'\n'+e.getAttribute("value");
            e=(Element)doc.getElementsByTagName(profile+"_b").item(0);
            s=s+'\n'+e.getAttribute("value");
            e=(Element)doc.getElementsByTagName(profile+"_s").item(0);
            s=s+'\n'+e.getAttribute("value");
            e=(Element)doc.getElementsByTagName(profile+"_v").item(0);
            s=s+'\n'+e.getAttribute("value");
            e=(Element)doc.getElementsByTagName(profile+"_c").item(0);
            s=s+'\n'+e.getAttribute("value");
            tv.setText(s);
        }catch(Exception e){
            Log.e(logtag, "Cannot read the values of " + profile, e);
        }
    }
}
