/*
 * Configures the violin tuner for the pipa. The instance initializer replaces the inherited note
 * names, sound resources and frequencies before onCreate runs. onCreate then labels the four
 * strings, putting index 0 on string4 up to index 3 on string1.
 */
package com.velsaria.awestuner.Activities;

import android.os.Bundle;
import android.widget.TextView;

import com.velsaria.awestuner.R;

/**
 * The violin tuner on the pipa's four strings, A2 D3 E3 A3, lowest on string4.
 */
public class PipaTunerActivity extends ViolinTunerActivity {

    {
        noteNames = new String[]{"A2", "D3", "E3", "A3"};
        noteSoundIds = new int[]{R.raw.a2, R.raw.d3, R.raw.e3, R.raw.a3};
        // Same order as noteNames and noteSoundIds; index i of each array describes one string.
        noteFrequencies = new Double[]{110.0, 146.83, 164.81, 220.0};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_string4)).setText(noteNames[0]);
        ((TextView) findViewById(R.id.tv_string3)).setText(noteNames[1]);
        ((TextView) findViewById(R.id.tv_string2)).setText(noteNames[2]);
        ((TextView) findViewById(R.id.tv_string1)).setText(noteNames[3]);
    }
}
