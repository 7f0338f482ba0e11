/*
 * Application subclass that, at process start, opens the private preferences file named by PREF
 * into a static field, creates a TelmeVik folder on external storage if absent, and replaces the
 * DEFAULT typeface with a bundled font.
 */
package com.telmevik.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.telmevik.android.utilities.TypefaceUtil;

import java.io.File;

// application class
public class TelmeVik extends Application {
    private String PREF = "pref";
    static SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored statically so other classes can read preferences without a Context; the field
        // stays null until this line has run.
        sharedPreferences = getSharedPreferences(PREF, MODE_PRIVATE);

        // Creates a TelmeVik folder on external storage if absent. mkdir creates only this last
        // level.
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TelmeVik");
        if (!directory.exists())
            directory.mkdir();
        TypefaceUtil.overrideFont(getApplicationContext(), "DEFAULT", "fonts/PT_Sans-Web-Regular.ttf");

    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
