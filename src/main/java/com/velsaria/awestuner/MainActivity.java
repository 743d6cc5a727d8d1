/*
 * Hosts seven tuner fragments in a `ViewPager` with an indicator. As the user swipes, it blends
 * the root background between per-page colors and forwards scroll progress to the visible fragment
 * and its neighbours. `onCreate` sets up an edge-to-edge window with transparent system bars,
 * offsets the indicator and help icon to clear those bars, builds the pages, and asks for
 * `RECORD_AUDIO` under request code 10086, whose result `onRequestPermissionsResult` routes to
 * `handlePermissionResult`. `GotoSettingActivity` and `showHelp` open the settings screen and a
 * help dialog. `onResume` and `onPause` report to `MobclickAgent`.
 */
package com.velsaria.awestuner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsaria.awestuner.Activities.SettingActivity;
import com.velsaria.awestuner.Widgets.UltraIndicatorView;
import com.velsaria.awestuner.adapters.FragmentAdapter;
import com.velsaria.awestuner.ui.BaseTunerFragment;
import com.velsaria.awestuner.ui.ErhuTunerFragment;
import com.velsaria.awestuner.ui.GuitarTunerFragment;
import com.velsaria.awestuner.ui.GuqinTunerFragment;
import com.velsaria.awestuner.ui.PipaTunerFragment;
import com.velsaria.awestuner.ui.TunerFragment;
import com.velsaria.awestuner.ui.UkuleleTunerFragment;
import com.velsaria.awestuner.ui.ViolinFragment;
import com.velsaria.awestuner.utils.ColorUtils;
import com.velsaria.awestuner.utils.DeviceHelper;
import com.umeng.analytics.MobclickAgent;

import app.ui.dialog.ContentDialog;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Holds the fragments in pager order, with index i matching `pageColors[i]`; `onPageScrolled`
     * casts entries to `BaseTunerFragment`, so every entry must be one.
     */
    private ArrayList<Fragment> pages;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private UltraIndicatorView indicatorView;
    private RelativeLayout rootLayout;

    /**
     * These are `R.color` resource ids, resolved with `ContextCompat.getColor` when used. There
     * are eight entries for seven pages, so `pageColors[position + 1]` exists even when `position`
     * is the last page, 6.
     */
    private int[] pageColors = {R.color.colorBgGuitarPage, R.color.colorBgUkulelePage,
            R.color.colorBgViolinPage, R.color.colorBgErhuPage, R.color.colorBgPipaPage,
            R.color.colorBgGuqinPage,
            R.color.colorBgTunerPage, R.color.colorBgTunerPage};

    /**
     * Only code 10086, the one used in `onCreate`, is handled. An empty `grantResults` is treated
     * as a denial and shows the toast, the same as an explicit refusal.
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 10086:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens `SettingActivity` and tells it which page was showing through its color.
     */
    public void GotoSettingActivity(View view){

        Intent intent = new Intent(this, SettingActivity.class);

        // The value stored under "colorInt" is the `R.color` id from `pageColors` for the current
        // page, not a resolved color.
        intent.putExtra("colorInt",pageColors[viewPager.getCurrentItem()]);

        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the transparent color of the status bar, 5.0 and more
        super.onCreate(savedInstanceState);
        // Android requires `requestFeature` to be called before content is added, so this must
        // stay ahead of `setContentView`.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flags are cleared and the layout flags set so content draws behind
            // the status and navigation bars, which are then made transparent;
            // `FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS` is needed for `setStatusBarColor` to take
            // effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicatorView = (UltraIndicatorView) findViewById(R.id.ultra_indicator_view);
        rootLayout = (RelativeLayout) findViewById(R.id.mian);


        // set indicatorView's bottom margin
        if (DeviceHelper.hasNavigationBar(getResources()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Because the layout extends under the navigation bar, the indicator is lifted 48dp
            // when one exists; the cast assumes the indicator's parent is a `RelativeLayout`.
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
            // dp -> px
            int paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    48, this.getResources().getDisplayMetrics());
            // The top, left and right margins are set to 0, replacing any values from the layout
            // file.
            params.setMargins(0, 0, 0, paddingBottom);
            indicatorView.setLayoutParams(params);
        }

        ImageView ivHelp = (ImageView) findViewById(R.id.iv_help);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and above the layout also extends under the status bar, so the help icon
            // is pushed 34dp down and kept 18dp from the right edge.
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) ivHelp.getLayoutParams();
            // dp -> px
            int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    34, this.getResources().getDisplayMetrics());
            int paddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    18, this.getResources().getDisplayMetrics());
            params.setMargins(0, paddingTop, paddingRight, 0);
            ivHelp.setLayoutParams(params);
        }

        // The order of the `add` calls fixes each page's position and must stay aligned with
        // `pageColors` and with the last-index bound in `onPageScrolled`.
        pages = new ArrayList<>();
        GuitarTunerFragment guitarTunerFragment = GuitarTunerFragment.newInstance();
        UkuleleTunerFragment ukuleleTunerFragment = UkuleleTunerFragment.newInstance();
        ViolinFragment violinFragment = ViolinFragment.newInstance();
        ErhuTunerFragment erhuTunerFragment = ErhuTunerFragment.newInstance();
        PipaTunerFragment pipaTunerFragment = PipaTunerFragment.newInstance();
        GuqinTunerFragment guqinTunerFragment = GuqinTunerFragment.newInstance();
        TunerFragment tunerFragment = TunerFragment.newInstance();

        pages.add(guitarTunerFragment);
        pages.add(ukuleleTunerFragment);
        pages.add(violinFragment);
        pages.add(erhuTunerFragment);
        pages.add(pipaTunerFragment);
        pages.add(guqinTunerFragment);
        pages.add(tunerFragment);

        // Create an adapter that knows which fragment should be shown on each page
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), pages);

        // Set the adapter onto the view pager
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one retained, which covers the
        // neighbours that `onPageScrolled` updates.
        viewPager.setOffscreenPageLimit(2);

        // The indicator is sized from the adapter's count, 7 here, so this call comes after
        // `setAdapter`.
        indicatorView.setViewPager(viewPager, pagerAdapter.getCount());

        // Set the page change listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            // `position` is the left page of the pair on screen, and `positionOffset` runs from 0
            // to 1 toward `position + 1`; halfway from page 0 to page 1 gives `position` 0 and
            // offset 0.5, an even blend of their colors.
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Set the background color
                int color = ColorUtils.blendColors(
                        ContextCompat.getColor(MainActivity.this, pageColors[position]),
                        ContextCompat.getColor(MainActivity.this, pageColors[position + 1]), positionOffset);
                rootLayout.setBackgroundColor(color);

                // Scroll page
                ((BaseTunerFragment) pages.get(position)).onSheetSlide(position, positionOffset, positionOffsetPixels);
                // The neighbours are notified only when they exist. Every fragment receives the
                // scroll's `position`, not its own index. The bound 6 is the last index of the
                // seven pages, so it must change if pages are added or removed.
                if ((position - 1) >= 0) {
                        ((BaseTunerFragment) pages.get(position - 1)).onSheetSlide(position, positionOffset, positionOffsetPixels);
                }
                if ((position + 1) <= 6) {
                    ((BaseTunerFragment) pages.get(position + 1)).onSheetSlide(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        // The permission is requested only when not already granted, and the result comes back
        // through `onRequestPermissionsResult` with the same code 10086.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    10086);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the `MobclickAgent.onResume` call in `onResume`, so the analytics library
        // sees each period in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The superclass is called first so fragments and the support library still receive the
        // result.
        handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    // 弹出dialog的方法
    public void showHelp(View v) {
        // `builder` is final so the cancel listener below can capture it and dismiss the dialog.
        final ContentDialog builder = new ContentDialog(this);
        // 获得dialog的view:
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_help, null);

        // The cancel text is looked up in the inflated dialog view, not in the activity layout.
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.setContentView(dialogView);
        // Besides the cancel text, a tap outside the dialog also closes it.
        builder.setCanceledOnTouchOutside(true);
        builder.show();
    }

}
