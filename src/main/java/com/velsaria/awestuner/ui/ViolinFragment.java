/*
 * Shows the violin tuner's landing page: a rippling background, a title, and a round button that
 * the sheet layout expands. A click starts the expansion. When the expansion ends,
 * ViolinTunerActivity is launched with request code 222, and the result for that code contracts
 * the button again. While the sheet slides, the page behind it is scaled and faded in step with
 * the slide offset.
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
import com.velsaria.awestuner.Activities.ViolinTunerActivity;
import com.velsaria.awestuner.R;
import com.velsaria.awestuner.Widgets.MySheetLayout;
import com.velsaria.awestuner.utils.DeviceHelper;

public class ViolinFragment extends BaseTunerFragment implements MySheetLayout.FabAnimationEndListener
{
    private FrameLayout pageLayout;
    private TextView titleView;
    private ImageView fabView;
    private MySheetLayout sheetLayout;

    /**
     * Attaches an empty argument bundle, so getArguments() returns a Bundle with no keys rather
     * than null.
     */
    public static ViolinFragment newInstance() {
        ViolinFragment fragment = new ViolinFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_violin, container, false);

        // Get views from XML layout.
        titleView = view.findViewById(R.id.tv_title);
        // With a navigation bar on API 21 or later, 32dp of bottom padding lifts the title above
        // it. applyDimension scales by screen density, so density 2.0 gives 64px. setPadding also
        // sets the other three sides to zero.
        if (DeviceHelper.hasNavigationBar(getResources()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            titleView.setPadding(0, 0, 0, margin);
        }
        pageLayout = view.findViewById(R.id.lyPage);
        RippleBackground contentLayout = view.findViewById(R.id.content);
        contentLayout.startRippleAnimation();
        fabView = view.findViewById(R.id.imageview);
        sheetLayout = view.findViewById(R.id.sheet);

        // The sheet gets this fragment as its listener and the button to animate before the click
        // listener below can ask it to expand.
        sheetLayout.setFabAnimationEndListener(this);
        sheetLayout.setFab(fabView);

        fabView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Taps that DeviceHelper reports as a fast double click are dropped, so a burst of
                // taps does not call expandFab again and again.
                if (!DeviceHelper.isFastDoubleClick())
                    sheetLayout.expandFab();
            }
        });

        return view;
    }

    @Override
    public void onFabAnimationEnd()
    {
        Intent i = new Intent(getActivity(), ViolinTunerActivity.class);
        // Must match case 222 in onActivityResult, which contracts the fab when this request
        // comes back.
        int requestCode = 222;
        startActivityForResult(i, requestCode);
    }

    @Override
    public void onSheetSlide(int state, float slideOffset, int slideOffsetPixels)
    {
        // State 1 grows and shows the page with the offset, and state 2 shrinks and hides it with
        // 1 - offset. The title's alpha trails by 0.3, so offset 0.5 gives 0.2, and offsets under
        // 0.3 give a negative value. The pageLayout check skips calls that arrive before
        // onCreateView.
        if (state == 1 && pageLayout != null)
        {
            titleView.setAlpha((float) (slideOffset - 0.3));
            pageLayout.setScaleX(slideOffset);
            pageLayout.setScaleY(slideOffset);
            pageLayout.setAlpha(slideOffset);

        } else if (state == 2 && pageLayout != null)
        {
            pageLayout.setScaleX(1 - slideOffset);
            pageLayout.setScaleY(1 - slideOffset);
            pageLayout.setAlpha(1 - slideOffset);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 222:
                // Runs whatever the result code is, so leaving the tuner by any route contracts
                // the button.
                sheetLayout.contractFab();
                break;
        }
    }
}
