/*
 * Sets up the guqin tuner page: onCreateView inflates the layout, starts the ripple animation and
 * hands the image view to a MySheetLayout as its fab. A tap calls expandFab. When the fab
 * animation ends, this fragment, as the registered listener, starts GuqinTunerActivity with
 * request code 555. A result for that code calls contractFab. onSheetSlide scales and fades the
 * page while the pager is on pages 4 and 5.
 */
package com.velsaria.awestuner.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skyfishjy.library.RippleBackground;
import com.velsaria.awestuner.Activities.GuqinTunerActivity;
import com.velsaria.awestuner.R;
import com.velsaria.awestuner.Widgets.MySheetLayout;
import com.velsaria.awestuner.utils.DeviceHelper;

public class GuqinTunerFragment extends BaseTunerFragment implements MySheetLayout.FabAnimationEndListener {

    private FrameLayout pageLayout;
    private MySheetLayout sheetLayout;
    private TextView titleView;
    private ImageView fabView;

    public static GuqinTunerFragment newInstance() {
        GuqinTunerFragment fragment = new GuqinTunerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_guqin, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        // Adds 32 dp of bottom padding only when DeviceHelper.hasNavigationBar is true and the
        // device runs Lollipop or later; at a density of 3.0 this is 96 px.
        if(DeviceHelper.hasNavigationBar(getResources()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            titleView.setPadding(0, 0, 0, actionBarHeight);
        }

        pageLayout = (FrameLayout)view.findViewById(R.id.lyPage);

        RippleBackground rippleBackground=(RippleBackground)view.findViewById(R.id.content);
        rippleBackground.startRippleAnimation();

        fabView = (ImageView) view.findViewById(R.id.imageview);
        sheetLayout = (MySheetLayout) view.findViewById(R.id.sheet);
        sheetLayout.setFabAnimationEndListener(this);
        sheetLayout.setFab(fabView);
        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that DeviceHelper.isFastDoubleClick flags do nothing.
                if (!DeviceHelper.isFastDoubleClick()) {
                    sheetLayout.expandFab();
                }
            }
        });
        return view;
    }


    @Override
    public void onFabAnimationEnd(){
        Intent intent = new Intent(getActivity(), GuqinTunerActivity.class);
        startActivityForResult(intent, 555);
    }

    /**
     * @param pageIndex    index of the current page
     * @param offset       slide offset, from 0 to 1
     * @param offsetPixels slide offset in pixels.
     */
    @Override
    public void onSheetSlide(int pageIndex, float offset, int offsetPixels) {
        // pageLayout is null until onCreateView has run, and that method sets titleView first, so
        // this check covers both views. At offset 0.5 the scale and alpha are 0.5 and the title
        // alpha is 0.2.
        if (pageIndex == 4 && pageLayout != null) {
            titleView.setAlpha((float)(offset-0.3));
            pageLayout.setScaleX(offset);
            pageLayout.setScaleY(offset);
            pageLayout.setAlpha(offset);
        } else if (pageIndex == 5 && pageLayout != null) {
            // Page 5 reverses the change: offset 0.25 gives a scale and alpha of 0.75, and the
            // title alpha stays as it was.
            pageLayout.setScaleX(1 - offset);
            pageLayout.setScaleY(1 - offset);
            pageLayout.setAlpha(1 - offset);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This must match the code passed in onFabAnimationEnd, or contractFab is not called.
        if(requestCode==555) {
            sheetLayout.contractFab();
        }
    }
}
