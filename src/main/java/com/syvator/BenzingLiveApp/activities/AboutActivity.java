/*
 * Fills the about screen's layout and sets its version text from the package manager's version
 * name for this package. If the lookup fails, the error is only logged and the layout's own text
 * stays.
 */
package com.syvator.BenzingLiveApp.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvator.BenzingLiveApp.R;
import com.syvator.BenzingLiveApp.csslib.Log;

/**
 * Shows the app's icon, name and version.
 */
public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        try
        {
            // Flags 0 requests no extra package details, since only versionName is read.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.w(this, "Could not read the version", e);
        }
    }
}
