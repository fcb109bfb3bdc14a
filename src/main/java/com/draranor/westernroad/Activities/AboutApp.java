/*
 * Reads the installed package's version name and shows it in the about screen. If the package
 * manager cannot find this package, it shows "0.0.0" instead. When the application flags mark the
 * build as debuggable, a developer-mode marker is added to the label.
 */
package com.draranor.westernroad.Activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.westernroad.R;

public class AboutApp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        TextView versionTV = (TextView) findViewById(R.id.versionTV);
        String version = "";
        try {
             // The version name is appended to an empty string, so a null versionName would show
             // as the text "null" rather than throwing.
             version += getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "0.0.0";
        }
        // Checks the debuggable bit of the application flags; for a debuggable build with version
        // name 1.2 the label reads "( Version 1.2 ( Developer Mode ) )".
        String flavor = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) ? " ( Developer Mode )" : "";
        versionTV.setText("( Version "+version+""+flavor+" )");
    }
}
