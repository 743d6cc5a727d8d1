/*
 * Sets up the guitar tuner page: onCreateView inflates the layout, gives the title a fixed alpha
 * of 0.7, starts the ripple animation and hands the image view to a MySheetLayout as its fab. A
 * tap calls expandFab. When the fab animation ends, this fragment, as the registered listener,
 * starts GuitarTunerActivity with request code 0. A result for that code calls contractFab.
 * onSheetSlide only shrinks and fades the page, and only while the pager is on page 0.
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
import com.velsaria.awestuner.Activities.GuitarTunerActivity;
import com.velsaria.awestuner.R;
import com.velsaria.awestuner.Widgets.MySheetLayout;
import com.velsaria.awestuner.utils.DeviceHelper;

public class GuitarTunerFragment extends BaseTunerFragment implements MySheetLayout.FabAnimationEndListener {

    private FrameLayout pageLayout;
    private MySheetLayout sheetLayout;
    private TextView titleView;
    private ImageView fabView;

    public static GuitarTunerFragment newInstance() {
        GuitarTunerFragment fragment = new GuitarTunerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guitar, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        // Adds 32 dp of bottom padding only when DeviceHelper.hasNavigationBar is true and the
        // device runs Lollipop or later; at a density of 3.0 this is 96 px.
        if(DeviceHelper.hasNavigationBar(getResources()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            titleView.setPadding(0, 0, 0, actionBarHeight);
        }
        titleView.setAlpha(0.7f);

        fabView = (ImageView) view.findViewById(R.id.imageview);
        pageLayout = (FrameLayout) view.findViewById(R.id.lyPage);

        RippleBackground rippleBackground=(RippleBackground)view.findViewById(R.id.content);

        rippleBackground.startRippleAnimation();

        sheetLayout = (MySheetLayout) view.findViewById(R.id.sheet);
        sheetLayout.setFabAnimationEndListener(this);
        sheetLayout.setFab(fabView);
        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that DeviceHelper.isFastDoubleClick flags do nothing.
                if(!DeviceHelper.isFastDoubleClick()) {
                    sheetLayout.expandFab();
                }
            }
        });
        return view;
    }

    @Override
    public void onFabAnimationEnd(){
        Intent intent = new Intent(getActivity(), GuitarTunerActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * @param pageIndex    index of the current page
     * @param offset       slide offset, from 0 to 1
     * @param offsetPixels slide offset in pixels.
     */
    @Override
    public void onSheetSlide(int pageIndex, float offset, int offsetPixels) {
        // pageLayout is null until onCreateView runs, so slides before then do nothing. Offset
        // 0.25 gives a scale and alpha of 0.75, and offset 1 gives 0. The title is not changed
        // here.
        if (pageIndex == 0 && pageLayout != null) {
            pageLayout.setScaleX(1 - offset);
            pageLayout.setScaleY(1 - offset);
            pageLayout.setAlpha(1 - offset);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 must match the one passed in onFabAnimationEnd, or contractFab is not
        // called.
        if(requestCode==0) {
            sheetLayout.contractFab();
        }
    }
}
