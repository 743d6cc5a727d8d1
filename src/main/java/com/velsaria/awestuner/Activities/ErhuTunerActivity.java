package com.velsaria.awestuner.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsaria.awestuner.R;

/**
 * The violin tuner on the erhu's two strings, D4 and A4. They take the violin's two lowest
 * slots, string4 and string3; string2 and string1 are hidden.
 */
public class ErhuTunerActivity extends ViolinTunerActivity {

    {
        noteNames = new String[]{"D4", "A4"};
        noteSoundIds = new int[]{R.raw.d4, R.raw.a4};
        noteFrequencies = new Double[]{293.66, 440.0};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_string4)).setText(noteNames[0]);
        ((TextView) findViewById(R.id.tv_string3)).setText(noteNames[1]);
        findViewById(R.id.string2).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_string2).setVisibility(View.INVISIBLE);
        findViewById(R.id.string1).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_string1).setVisibility(View.INVISIBLE);
    }
}
