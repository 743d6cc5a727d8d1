/*
 * Shows a settings screen whose background comes from a resource id passed in by the launching
 * activity under the "colorInt" extra. gotoAbout passes that same id on to AboutActivity so both
 * screens match. On API 21 and up, content is drawn under transparent system bars, so the title
 * and close icon get extra top margins. Both entry and exit use the platform fade animations.
 */
package com.velsaria.awestuner.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsaria.awestuner.R;

public class SettingActivity extends AppCompatActivity {
    private RelativeLayout background;
    /**
     * Holds a resource id, not a packed color value; it is read in onCreate and forwarded in
     * gotoAbout.
     */
    private int colorInt;

    public void close(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the fade replaces the default exit transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void gotoAbout(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        // Passes the same resource id on so the about screen can use the same background.
        intent.putExtra("colorInt", colorInt);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestFeature must run before setContentView, which is why it comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Clearing the translucent flags and setting transparent bar colors lets the layout
            // extend edge to edge behind the status and navigation bars.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_setting);
        TextView textView = (TextView) findViewById(R.id.tv_setting);
        ImageView imageView = (ImageView) findViewById(R.id.iv_close);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // The dp values are converted to pixels for the current screen, so 32 dp at density
            // 2.0 gives 64 px, and the cast drops any fraction. This is done only in the
            // edge-to-edge branch, because only there does the status bar overlap the content.
            layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()), 0);
            imageView.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            layoutParams2.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics()), 0, 0);
            textView.setLayoutParams(layoutParams2);
        }
        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing, and setBackgroundResource(0) then removes the
        // background.
        colorInt = intent.getIntExtra("colorInt", 0);
        this.background = (RelativeLayout) findViewById(R.id.activity_setting);
        this.background.setBackgroundResource(colorInt);
    }

    public void sentEmail(View view) {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The body lists the
        // Android release and the device model.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.os));
        stringBuilder.append(Build.VERSION.RELEASE);
        stringBuilder.append("\n");
        stringBuilder.append(getString(R.string.model));
        stringBuilder.append(Build.MODEL);
        intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
        startActivity(Intent.createChooser(intent, getString(R.string.send_feedback)));
    }
}
