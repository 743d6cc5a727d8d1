package com.velsaria.awestuner.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.velsaria.awestuner.Microphone;
import com.velsaria.awestuner.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class TunerActivityTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void steadyToneShowsNoteAndFrequency() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Microphone.install(440);
        ActivityController<TunerActivity> controller = Robolectric.buildActivity(TunerActivity.class).setup();
        TunerActivity activity = controller.get();
        TextView note = activity.findViewById(R.id.tv_note);
        TextView freq = activity.findViewById(R.id.tv_freq);
        Microphone.waitUntil(() -> note.getText().length() > 0);
        System.out.println("NOTE " + note.getText() + " " + freq.getText() + " rot=" + activity.findViewById(R.id.iv_point).getRotation());
        assertEquals("A4", note.getText().toString());
        controller.pause();
    }
}
