/*
 * Shows an about screen whose background is the resource id passed in the intent's colorInt extra,
 * and whose version line is the version string followed by the package's versionName. The screen
 * fades in when created and fades out when it finishes, and close takes a View, as a click handler
 * does, and goes through finish so the fade applies.
 */
package com.velsaria.awestuner.Activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.velsaria.awestuner.R;

/**
 * Shows the app's name and version on the background resource passed in by SettingActivity, and
 * fades in and out like it.
 */
public class AboutActivity extends AppCompatActivity {

    public void close(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade replaces the default closing transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_about);
        // With no extra the id is 0, which setBackgroundResource takes as no background.
        findViewById(R.id.activity_about).setBackgroundResource(getIntent().getIntExtra("colorInt", 0));
        TextView versionText = (TextView) findViewById(R.id.tv_version);
        try {
            versionText.setText(getString(R.string.version) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
