/*
 * Runs a six-string guitar tuner screen: a background thread reads microphone audio, estimates the
 * pitch of each sliding window and posts the result to the UI thread. There, onPitchDetected
 * matches it against the six frequencies of the tuning picked on the wheel, colours the nearest
 * string and drives a meter in a per-string dialog. The tuning wheel position is the shared row
 * index into three parallel tables of note names, sound resources and frequencies. Recording
 * starts on resume once the microphone permission is held and stops on pause. A review action
 * plays the six reference notes of the current tuning one after another.
 */
package com.velsaria.awestuner.Activities;

import android.Manifest;
import android.animation.Animator;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.dialog.ContentDialog;
import com.view.animation.util.AnimUtils;
import com.view.animation.util.Easing;
import com.velsaria.awestuner.R;
import com.velsaria.awestuner.pitch.PitchDetector;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GuitarTunerActivity extends AppCompatActivity {

    /**
     * Frequency in Hz of the string whose dialog was opened last; the meter measures the detected
     * pitch against it. Until a dialog sets it, it stays 0.0, so any pitch reads as far sharp and
     * the meter clamps to its right end.
     */
    private Double targetFrequency = 0.0;
    /**
     * Column of noteSoundIds that the next review step loads; it advances from 0 (lowest string)
     * to 5.
     */
    int reviewIndex = 0;
    /**
     * Number of review sounds whose SoundPool has been released; when it reaches six, a new review
     * may start.
     */
    int reviewedCount = 0;
    /**
     * Guards playReview(View) so a second tap while notes are still playing does not start a
     * second sequence.
     */
    boolean reviewing = false;
    /**
     * Buttons in layout order string1..string6; index 5 - column maps a table column (0 = lowest
     * string) to its button, so column 0 lights string6Button.
     */
    private ImageView[] stringButtons;
    /**
     * Inflated once in onCreate and reused by every string dialog, so it has to be detached from
     * the previous dialog before it is set as new content.
     */
    private View dialogView;

    private WheelView wheelView;
    private TextView string1Label, string2Label, string3Label, string4Label, string5Label, string6Label;
    private ImageView string1Button, string2Button, string3Button, string4Button, string5Button, string6Button;
    private TextView tipsText;
    private View meterBackground;
    private ImageView pointerImage;
    private ImageView playSoundImage;

    /**
     * Row per tuning, in the same order as the wheel entries; columns run from the lowest string
     * (0) to the highest (5). All three tables have 31 rows, and row and column positions must
     * stay aligned across them.
     */
    String[][] noteNames = new String[][]{
            {"E2", "A2", "D3", "G3", "B3", "E4"},
            {"E♭2", "A♭2", "D♭3", "G♭3", "B♭3", "E♭4"},//降E
            {"D2", "G2", "C3", "F3", "A3", "D4"},
            {"C2", "F2", "B♭2", "E♭3", "G3", "C4"},
            {"D2", "A2", "D3", "G3", "B3", "E4"},//d a d g b e
            {"D2", "A2", "D3", "G3", "A3", "E4"},//d a d g a e
            {"D2", "A2", "D3", "G3", "B3", "D4"},//d a d g b d
            {"C2", "G2", "C3", "F3", "A3", "D4"},//C g c f a d
            {"E2", "B2", "E3", "A3", "D♭4", "G♭4"},
            {"B1", "G♭2", "B2", "E3", "A♭3", "D♭4"},
            {"B1", "E2", "A2", "D3", "G♭3", "B3"},
            {"C2", "G2", "C3", "G3", "C4", "E4"},// C
            {"C2", "G2", "C3", "G3", "C4", "E♭4"},// C
            {"C2", "G2", "C3", "G3", "A3", "E4"},// C
            {"C2", "G2", "E3", "G3", "B3", "E4"},// C
            {"D2", "A2", "D3", "G♭3", "A3", "D4"},// D
            {"D2", "A2", "D3", "F3", "A3", "D4"},// D
            {"D2", "A2", "D3", "D3", "A3", "D4"},// D
            {"D2", "A2", "D3", "G♭3", "B3", "D4"},// D
            {"D2", "A2", "D3", "G3", "A3", "D4"},// D
            {"E2", "B2", "E3", "A♭3", "B3", "E4"},// E
            {"E2", "B2", "E3", "G3", "B3", "E4"},// E
            {"E2", "A2", "E3", "G3", "B3", "E4"},// E
            {"F2", "A2", "C3", "F3", "C4", "F4"},// F
            {"D2", "G2", "D3", "G3", "B3", "D4"},// G
            {"D2", "G2", "D3", "G3", "B♭3", "D4"},// G
            {"D2", "G2", "D3", "G3", "C4", "D4"},// G
            {"D2", "G2", "D3", "G3", "B3", "E4"},// G
            {"E2", "A2", "E3", "A3", "D♭4", "E4"},// A
            {"E2", "A2", "E3", "A3", "C4", "E4"},// A
            {"G2", "B2", "D3", "G3", "B3", "D4"},// G
    };

    /**
     * Raw audio resource per tuning and string, indexed exactly like noteNames; both the string
     * dialogs and the review sequence read it.
     */
    int[][] noteSoundIds = new int[][]{
            {R.raw.e2, R.raw.a2, R.raw.d3, R.raw.g3, R.raw.b3, R.raw.e4},
            {R.raw.d2m, R.raw.g2m, R.raw.c3m, R.raw.f3m, R.raw.a3m, R.raw.d4m},//降E
            {R.raw.d2, R.raw.g2, R.raw.c3, R.raw.f3, R.raw.a3, R.raw.d4},
            {R.raw.c2, R.raw.f2, R.raw.a2m, R.raw.d3m, R.raw.g3, R.raw.c4},
            {R.raw.d2, R.raw.a2, R.raw.d3, R.raw.g3, R.raw.b3, R.raw.e4},//d a d g b e
            {R.raw.d2, R.raw.a2, R.raw.d3, R.raw.g3, R.raw.a3, R.raw.e4},//d a d g a e
            {R.raw.d2, R.raw.a2, R.raw.d3, R.raw.g3, R.raw.b3, R.raw.d4},//d a d g b d
            {R.raw.c2, R.raw.g2, R.raw.c3, R.raw.f3, R.raw.a3, R.raw.d4},//C g c f a d
            {R.raw.e2, R.raw.b2, R.raw.e3, R.raw.a3, R.raw.c4m, R.raw.f4m},
            {R.raw.b1, R.raw.f2m, R.raw.b2, R.raw.e3, R.raw.g3m, R.raw.c4m},
            {R.raw.b1, R.raw.e2, R.raw.a2, R.raw.d3, R.raw.f3m, R.raw.b3},
            {R.raw.c2, R.raw.g2, R.raw.c3, R.raw.g3, R.raw.c4, R.raw.e4},// C
            {R.raw.c2, R.raw.g2, R.raw.c3, R.raw.g3, R.raw.c4, R.raw.d4m},// C
            {R.raw.c2, R.raw.g2, R.raw.c3, R.raw.g3, R.raw.a3, R.raw.e4},// C
            {R.raw.c2, R.raw.g2, R.raw.e3, R.raw.g3, R.raw.b3, R.raw.e4},// C
            {R.raw.d2, R.raw.a2, R.raw.d3, R.raw.f3m, R.raw.a3, R.raw.d4},// D
            {R.raw.d2, R.raw.a2, R.raw.d3, R.raw.f3, R.raw.a3, R.raw.d4},// D
            {R.raw.d2, R.raw.a2, R.raw.d3, R.raw.d3, R.raw.a3, R.raw.d4},// D
            {R.raw.d2, R.raw.a2, R.raw.d3, R.raw.f3m, R.raw.b3, R.raw.d4},// D
            {R.raw.d2, R.raw.a2, R.raw.d3, R.raw.g3, R.raw.a3, R.raw.d4},// D
            {R.raw.e2, R.raw.b2, R.raw.e3, R.raw.g3m, R.raw.b3, R.raw.e4},// E
            {R.raw.e2, R.raw.b2, R.raw.e3, R.raw.g3, R.raw.b3, R.raw.e4},// E
            {R.raw.e2, R.raw.a2, R.raw.e3, R.raw.g3, R.raw.b3, R.raw.e4},// E
            {R.raw.f2, R.raw.a2, R.raw.c3, R.raw.f3, R.raw.c4, R.raw.f4},// F
            {R.raw.d2, R.raw.g2, R.raw.d3, R.raw.g3, R.raw.b3, R.raw.d4},// G
            {R.raw.d2, R.raw.g2, R.raw.d3, R.raw.g3, R.raw.a3m, R.raw.d4},// G
            {R.raw.d2, R.raw.g2, R.raw.d3, R.raw.g3, R.raw.c4, R.raw.d4},// G
            {R.raw.d2, R.raw.g2, R.raw.d3, R.raw.g3, R.raw.b3, R.raw.e4},// G
            {R.raw.e2, R.raw.a2, R.raw.e3, R.raw.a3, R.raw.c4m, R.raw.e4},// A
            {R.raw.e2, R.raw.a2, R.raw.e3, R.raw.a3, R.raw.c4, R.raw.e4},// A
            {R.raw.g2, R.raw.b2, R.raw.d3, R.raw.g3, R.raw.b3, R.raw.d4},// G
    };
    /**
     * Target pitch in Hz per tuning and string, indexed like noteNames. For example, row 0 column
     * 2 is 146.83, the D3 in the matching noteNames cell.
     */
    Double[][] noteFrequencies = new Double[][]{
            {82.407, 110.0, 146.83, 196.0, 246.94, 329.63},
            {77.782, 103.83, 138.59, 185.0, 233.08, 311.13},
            {73.416, 97.999, 130.81, 174.61, 220.0, 293.66},
            {65.406, 87.307, 116.54, 155.56, 196.0, 261.63},
            {73.416, 110.0, 146.83, 196.0, 246.94, 329.63},
            {73.416, 110.0, 146.83, 196.0, 220.0, 329.63},
            {73.416, 110.0, 146.83, 196.0, 246.94, 293.66},
            {65.406, 97.999, 130.81, 174.61, 220.0, 293.66},
            {82.407, 123.47, 164.81, 220.0, 277.18, 369.99},
            {61.735, 92.499, 123.47, 164.81, 207.65, 277.18},
            {61.735, 82.407, 110.0, 146.83, 185.0, 246.94},
            {65.406, 97.999, 130.81, 196.0, 261.63, 329.63},
            {65.406, 97.999, 130.81, 196.0, 261.63, 311.13},
            {65.406, 97.999, 130.81, 196.0, 220.0, 329.63},
            {65.406, 97.999, 164.81, 196.0, 246.94, 329.63},
            {73.416, 110.0, 146.83, 185.0, 220.0, 293.66},
            {73.416, 110.0, 146.83, 174.61, 220.0, 293.66},
            {73.416, 110.0, 146.83, 146.83, 220.0, 293.66},
            {73.416, 110.0, 146.83, 185.0, 246.94, 293.66},
            {73.416, 110.0, 146.83, 196.0, 220.0, 293.66},
            {82.407, 123.47, 164.81, 207.65, 246.94, 329.63},
            {82.407, 123.47, 164.81, 196.0, 246.94, 329.63},
            {82.407, 110.0, 164.81, 196.0, 246.94, 329.63},
            {87.307, 110.0, 130.81, 174.61, 261.63, 349.23},
            {73.416, 97.999, 146.83, 196.0, 246.94, 293.66},
            {73.416, 97.999, 146.83, 196.0, 233.08, 293.66},
            {73.416, 97.999, 146.83, 196.0, 261.63, 293.66},
            {73.416, 97.999, 146.83, 196.0, 246.94, 329.63},
            {82.407, 110.0, 164.81, 220.0, 277.18, 329.63},
            {82.407, 110.0, 164.81, 220.0, 261.63, 329.63},
            {97.999, 123.47, 146.83, 196.0, 246.94, 293.66},
    };

    /**
     * Colour the meter background fades from on the next update; -1 is the Android int for opaque
     * white. The dialogs reset both fields to the meter colour.
     */
    int lastColor = -1;
    /**
     * Colour picked by the latest pitch update; it is also the fade target when no pitch is heard,
     * so the meter keeps its last colour.
     */
    int currentColor = -1;

    StringBuilder textBuffer = new StringBuilder("");


    private boolean resumed = true;
    /**
     * Written on the UI thread and read by the recording thread's loop test, hence volatile;
     * nulling it ends that loop.
     */
    private volatile AudioRecord audioRecord = null;
    private boolean initialized = false;
    /**
     * Cleared by stopRecording on the UI thread and polled by the recording thread, so it is
     * volatile to make the change visible there.
     */
    private volatile boolean recording = false;
    private PitchDetector pitchDetector = null;

    private long lastUpdateTime = 0;
    private float referenceFrequency = 440.0F;

    /**
     * Starts recording only for the request code used in onCreate and only if the first result is
     * a grant. A denial shows a short toast and leaves the tuner silent until a later resume finds
     * the permission granted.
     */
    private void onPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 10086) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                Toast.makeText(this, com.velsaria.awestuner.R.string.no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Called after the superclass so any fragment handling runs first; this activity's own
        // handling lives in onPermissionResult.
        onPermissionResult(requestCode, grantResults);
    }

    /**
     * Runs on the UI thread for every analysed window, but acts at most once per 100 ms. It finds
     * the string nearest the pitch, colours that string's button, clamps the distance from
     * targetFrequency to ±15 Hz to move the meter pointer, and fades the meter colour. It is
     * synchronized on the activity, the same monitor the review threads use for their counter.
     */
    private synchronized void onPitchDetected(float pitch, float soundPressureLevel) {
        long currentTime = System.currentTimeMillis();
        // Drops updates that arrive too soon: after an update at 1000 ms, the next one is accepted
        // only from 1101 ms on. lastUpdateTime changes only on accepted calls.
        if (lastUpdateTime < currentTime - 100) {
            int nearestIndex = 0;
            float diff = 0;
            // A pitch of -1 is treated as no pitch, and a level of 55 dB or less as too quiet.
            // Either case takes the else branch, which dims the strings and the pointer.
            if (pitch != -1.0 && soundPressureLevel > 55.0) {
                try {


                    // Linear search in Hz over the current tuning's six frequencies. With standard
                    // tuning and a pitch of 150 Hz, D3 at 146.83 is nearest (index 2). minDiff
                    // starts at 10000, so the first string is always taken as the starting
                    // candidate.
                    float minDiff = 10000f;
                    for (int i = 0; i < noteFrequencies[wheelView.getCurrentPosition()].length; i++) {
                        diff = (float) Math.abs(noteFrequencies[wheelView.getCurrentPosition()][i] - pitch);
                        if (diff < minDiff) {
                            minDiff = diff;
                            nearestIndex = i;
                        }
                    }

                    // Signed difference: positive means sharp, negative means flat. In the 150 Hz
                    // example it is +3.17, which takes the red branch and colours
                    // stringButtons[3].
                    diff = (float) (pitch - noteFrequencies[wheelView.getCurrentPosition()][nearestIndex]);
                    // Band of ±2 Hz counts as in tune (green); ≥ +2 is red and ≤ −2 is yellow. The
                    // three branches cover every value, so the nearest string always gets a
                    // colour.
                    if (Math.abs(diff) < 2.0) {
                        AnimUtils.start(AnimUtils.colorAnimation(
                                getResources().getColor(R.color.colorgreen),
                                getResources().getColor(R.color.colorgreen),
                                0.3f
                        ), stringButtons[5 - nearestIndex]);
                    } else if (diff >= 2.0) {
                        AnimUtils.start(AnimUtils.colorAnimation(
                                getResources().getColor(R.color.colorred),
                                getResources().getColor(R.color.colorred),
                                0.3f
                        ), stringButtons[5 - nearestIndex]);
                    } else if (diff <= -2.0) {
                        AnimUtils.start(AnimUtils.colorAnimation(
                                getResources().getColor(R.color.coloryellow),
                                getResources().getColor(R.color.coloryellow),
                                0.3f
                        ), stringButtons[5 - nearestIndex]);
                    }
                    // Resets every other string button to -1 (white) so that only the nearest
                    // string stays coloured.
                    for (int i = 0; i < 6; i++) {
                        if (i != 5 - nearestIndex) {
                            AnimUtils.start(AnimUtils.colorAnimation(
                                    -1,
                                    -1,
                                    0.3f
                            ), stringButtons[i]);
                        }
                    }
                    // Measured against the dialog's chosen string, not the nearest string, so the
                    // meter and the button colours can point to different strings.
                    float diffValue = (float) (pitch - targetFrequency);

                    float meterWidth = meterBackground.getWidth();
                    // Full-scale deflection in Hz. Larger differences are pinned to ±15 before the
                    // position and colour are computed.
                    float maxDiff = 15;
                    if (Math.abs(diffValue) < maxDiff) {

                    } else if (diffValue > 0) {
                        diffValue = maxDiff;
                    } else {
                        diffValue = -maxDiff;
                    }
                    // Same ±2 Hz bands as the string colours, now on the clamped value. The colour
                    // becomes the meter's fade target below and the text tells the player whether
                    // to stop or keep turning.
                    if (Math.abs(diffValue) < 2.0) {
                        currentColor = getResources().getColor(R.color.colorgreen);
                        tipsText.setText(R.string.great);
                    } else if (diffValue >= 2.0) {
                        currentColor = getResources().getColor(R.color.colorred);
                        tipsText.setText(R.string.stop);
                    } else if (diffValue <= -2.0) {
                        currentColor = getResources().getColor(R.color.coloryellow);
                        tipsText.setText(R.string.go_on);
                    }
                    // Pointer x = meter x + half width − 20 + half width × 0.875 × (diff / 15).
                    // With a 400 px meter and diff +7.5 that gives meter x + 180 + 87.5 = meter x
                    // + 267.5, and the clamp keeps the pointer within 87.5 % of the half width
                    // either side of centre.
                    AnimUtils.start(AnimUtils.together(new Animator[]{
                            AnimUtils.moveTo(
                                    (float) (meterBackground.getX() + meterWidth / 2 - 20 + meterWidth / 2 * 0.875 * (diffValue / (maxDiff))
                                    ),
                                    meterBackground.getY(),
                                    0.1f
                            ),
                            AnimUtils.fadeTo(
                                    1.0f,
                                    0.1f
                            )

                    }), pointerImage);

                } catch (ArrayIndexOutOfBoundsException exp) {
                }


            } else {
                // Silence or no pitch: every string goes back to white and the pointer fades to 20
                // % while staying where it was.
                for (int i = 0; i < 6; i++) {
                    AnimUtils.start(AnimUtils.colorAnimation(
                            -1,
                            -1,
                            0.3f
                    ), stringButtons[i]);
                }
                AnimUtils.start(AnimUtils.fadeTo(
                        0.2f,
                        0.1f
                ), pointerImage);
            }
            // Runs on every accepted update, even silent ones or ones whose body hit the caught
            // exception, so the meter always fades from lastColor to currentColor over one second.
            AnimUtils.start(AnimUtils.easedColorAnimation(
                    lastColor,
                    currentColor,
                    1.0f,
                    Easing.COLOR_FADE
            ), meterBackground);

            // Advanced only here, so a fade that was skipped never happens; the next update starts
            // from this colour.
            lastColor = currentColor;
            lastUpdateTime = currentTime;
        }
    }


    /**
     * Opens a 44100 Hz mono 16-bit microphone stream and starts a reader thread; the recording
     * flag makes repeated calls from onResume and the permission result harmless. It needs the
     * RECORD_AUDIO permission and a pitchDetector built for 4096-sample windows.
     */
    private void startRecording() {
        if (recording) return;
        // The system minimum is raised to at least 4096 bytes, so the internal buffer can hold
        // more than one 1024-sample read.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 0x1000);

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);


        audioRecord.startRecording();
        recording = true;
        // The thread keeps its own reference; when a pause releases this recorder and a resume
        // creates a new one, the identity test below stops the old thread even though recording is
        // true again.
        final AudioRecord record = audioRecord;
        // Runs until recording turns false or a pause drops this recorder. Reads block on this
        // thread so the UI thread stays free.
        new Thread() {
            public void run() {
                // Both buffers hold one 4096-sample detector window; the float copy is what the
                // detector reads, and the short copy feeds the level estimate.
                short[] buffer = new short[0x1000];
                float[] floatBuffer = new float[0x1000];
                // the first samples are kept from the previous read, new samples are read after them
                final int offset = 3072;
                // left is 1024, whatever bufferSize is. Each pass reads 1024 new
                // samples into slots 3072 to 4095, so the detector always sees a 4096-sample
                // window, about 93 ms at 44100 Hz. A new estimate comes roughly every 23 ms, and
                // each window shares three quarters of its samples with the previous one.
                final int left = 0x1000 - offset;
                while (recording && audioRecord == record) {
                    // Blocking read of the next 1024 samples into the tail of the window; readSize
                    // is only used as the divisor of the level estimate.
                    int readSize = record.read(buffer, offset, left);

                    // Copies exactly the tail slots, whatever readSize returned.
                    for (int i = offset; i < offset + left; i++) {
                        floatBuffer[i] = buffer[i];
                    }
                    // Reads the whole 4096-sample window, the new tail plus the three quarters
                    // kept from earlier passes.
                    final float pitch = pitchDetector.detect(floatBuffer).getFrequency();
                    // Sum of squared samples over the full window. Each product fits in an int (at
                    // most 32768²), and the running total is held in a long.
                    long amplitudePow = 0;
                    for (int i = 0; i < buffer.length; i++) {
                        amplitudePow += buffer[i] * buffer[i];
                    }
                    // Energy of the whole window divided by readSize, in decibels. If every sample
                    // has amplitude 100 and readSize is 1024: 4096 × 10000 / 1024 = 40000, and 10
                    // × log10(40000) ≈ 46 dB, which is under the 55 dB threshold in
                    // onPitchDetected.
                    final double volumeDB = 10 * Math.log10((double) amplitudePow / readSize);

                    // Views and the color fields belong to the UI thread, so the result is posted
                    // there. pitch and volumeDB are final locals, so each posted update carries
                    // its own values.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPitchDetected(pitch, (float) volumeDB);
                        }
                    });


                    // Slides the window left by 1024: slots 1024–4095 move to 0–3071 in both
                    // buffers, leaving the tail free for the next read. Without this the detector
                    // would see stale, non-contiguous audio.
                    for (int i = 0; i < offset; i++) {
                        buffer[i] = buffer[i + left];
                        floatBuffer[i] = buffer[i + left];
                    }
                }
            }
        }.start();
    }


    /**
     * Clears the flag before releasing so the reader loop ends, and nulls the field so its
     * identity test fails too. After this, startRecording can create a fresh recorder.
     */
    private void stopRecording() {
        recording = false;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only starts recording if the permission is already held; on first launch the grant
        // arrives through onRequestPermissionsResult instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
        // The keepScreenOn preference defaults to true; the flag is set or cleared on each resume,
        // and onPause clears it again.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPref.getBoolean("keepScreenOn", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content is added, so this
        // has to precede setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // On Lollipop and later the layout extends under transparent status and navigation bars,
        // which is why the close button gets an extra top margin below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//淡入淡出
        setContentView(com.velsaria.awestuner.R.layout.activity_guitar_tuner);

        ImageView closeButton = (ImageView) findViewById(com.velsaria.awestuner.R.id.iv_close);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();//取控件当前的布局参数
            // 32 dp converted to pixels for the current screen density; this pushes the button
            // clear of the status bar the layout now covers.
            layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()), 0, 0);// 设置左上右下的边距
            closeButton.setLayoutParams(layoutParams);
        }


        // Inflated without a parent; the meter, pointer, tip and play views are looked up from it
        // once and shared by all six string dialogs.
        dialogView = getLayoutInflater().inflate(com.velsaria.awestuner.R.layout.dialog, null);

        tipsText = (TextView) dialogView.findViewById(R.id.tv_tips);
        meterBackground = dialogView.findViewById(R.id.meter_bg);
        pointerImage = (ImageView) dialogView.findViewById(R.id.iv_point);
        playSoundImage = (ImageView) dialogView.findViewById(R.id.iv_play_sound);


        string1Label = (TextView) findViewById(com.velsaria.awestuner.R.id.tv_string1);
        string2Label = (TextView) findViewById(com.velsaria.awestuner.R.id.tv_string2);
        string3Label = (TextView) findViewById(com.velsaria.awestuner.R.id.tv_string3);
        string4Label = (TextView) findViewById(com.velsaria.awestuner.R.id.tv_string4);
        string5Label = (TextView) findViewById(com.velsaria.awestuner.R.id.tv_string5);
        string6Label = (TextView) findViewById(com.velsaria.awestuner.R.id.tv_string6);
        string1Button = (ImageView) findViewById(R.id.string1);
        string2Button = (ImageView) findViewById(R.id.string2);
        string3Button = (ImageView) findViewById(R.id.string3);
        string4Button = (ImageView) findViewById(R.id.string4);
        string5Button = (ImageView) findViewById(R.id.string5);
        string6Button = (ImageView) findViewById(R.id.string6);
        stringButtons = new ImageView[]{string1Button, string2Button, string3Button, string4Button, string5Button, string6Button};

        wheelView = (WheelView) findViewById(com.velsaria.awestuner.R.id.wheelview);


        // Wheel entries come from a JSON array held in a string resource, and their order must
        // match the table rows. On a JSONException the entries read so far are kept, which can be
        // none.
        List<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getString(R.string.guita_tones));
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A transparent wheel with seven visible rows and white text, starting on row 0, which is
        // the first row of every table.
        wheelView.setWheelAdapter(new ArrayWheelAdapter(this));
        wheelView.setSkin(WheelView.Skin.None);
        wheelView.setWheelSize(7);
        wheelView.setWheelData(list);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        wheelView.setSelection(0);

        style.backgroundColor = Color.TRANSPARENT;
        style.textColor = Color.argb(250, 255, 255, 255);
        style.textSize = 18;
        style.selectedTextColor = Color.argb(250, 255, 255, 255);
        wheelView.setStyle(style);
        // Relabels the six strings when the tuning changes. string1Label gets column 5 (highest)
        // and string6Label column 0, with the note before the text for strings 1–3 and after it
        // for strings 4–6.
        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                string1Label.setText(noteNames[position][5] + getString(R.string.guitar1));
                string2Label.setText(noteNames[position][4] + getString(R.string.guitar2));
                string3Label.setText(noteNames[position][3] + getString(R.string.guitar3));
                string4Label.setText(getString(R.string.guitar4) + noteNames[position][2]);
                string5Label.setText(getString(R.string.guitar5) + noteNames[position][1]);
                string6Label.setText(getString(R.string.guitar6) + noteNames[position][0]);
            }
        });


        // Asks for the microphone on every create where it is missing; the code 10086 must match
        // the one checked in onPermissionResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10086);
        }

        // Sample rate and window size match the recording thread's 44100 Hz stream and its
        // 4096-sample window.
        pitchDetector = new PitchDetector(44100.0f, 0x1000, 0.3);


        // Opens the tuning dialog for string 1, column 5 of the current tuning. The five handlers
        // below are the same except for the column, 6 minus the string number.
        string1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContentDialog dialog = new ContentDialog(GuitarTunerActivity.this);
                // A view can have only one parent, and adding one that still has a parent throws,
                // so the shared dialogView is taken out of the last dialog first.
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
                TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                title.setText(noteNames[wheelView.getCurrentPosition()][5]);
                // Fixes the meter's target for as long as this dialog is open; later wheel changes
                // do not update it.
                targetFrequency = noteFrequencies[wheelView.getCurrentPosition()][5];
                // Resets both colours to the meter's own colour so the first fade does not start
                // from the previous string's red, green or yellow.
                lastColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);
                // Parks the pointer at the centre (minus 10 px) and dims it to 20 % until a loud
                // enough pitch arrives.
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(
                                (float) (meterBackground.getX() + meterBackground.getWidth() / 2 - 10),
                                meterBackground.getY()
                        ),
                        AnimUtils.fadeTo(
                                0.2f,
                                0.1f
                        )

                }), pointerImage);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // One MediaPlayer per dialog opening, holding that string's reference note.
                final MediaPlayer player = MediaPlayer.create(GuitarTunerActivity.this, noteSoundIds[wheelView.getCurrentPosition()][5]);
                // Replaces any listener left by an earlier dialog, so the shared play image always
                // drives this dialog's player. Taps during playback are ignored instead of
                // restarting the note.
                playSoundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!player.isPlaying()){
                            player.start();
                        }
                    }
                });
                // Closing the dialog, by cancel or a touch outside, releases its player.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        player.release();
                    }
                });
                dialog.setContentView(dialogView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        // Dialog for string 2: column 4 of the current tuning, with the same steps as string 1.
        string2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentDialog dialog = new ContentDialog(GuitarTunerActivity.this);
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
                TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                title.setText(noteNames[wheelView.getCurrentPosition()][4]);
                targetFrequency = noteFrequencies[wheelView.getCurrentPosition()][4];
                lastColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(
                                (float) (meterBackground.getX() + meterBackground.getWidth() / 2 - 10),
                                meterBackground.getY()
                        ),
                        AnimUtils.fadeTo(
                                0.2f,
                                0.1f
                        )

                }), pointerImage);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                final MediaPlayer player = MediaPlayer.create(GuitarTunerActivity.this, noteSoundIds[wheelView.getCurrentPosition()][4]);
                playSoundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!player.isPlaying()){
                            player.start();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        player.release();
                    }
                });
                dialog.setContentView(dialogView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        // Dialog for string 3: column 3 of the current tuning.
        string3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentDialog dialog = new ContentDialog(GuitarTunerActivity.this);
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
                TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                title.setText(noteNames[wheelView.getCurrentPosition()][3]);
                targetFrequency = noteFrequencies[wheelView.getCurrentPosition()][3];
                lastColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(
                                (float) (meterBackground.getX() + meterBackground.getWidth() / 2 - 10),
                                meterBackground.getY()
                        ),
                        AnimUtils.fadeTo(
                                0.2f,
                                0.1f
                        )

                }), pointerImage);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                final MediaPlayer player = MediaPlayer.create(GuitarTunerActivity.this, noteSoundIds[wheelView.getCurrentPosition()][3]);
                playSoundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!player.isPlaying()){
                            player.start();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        player.release();
                    }
                });
                dialog.setContentView(dialogView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        // Dialog for string 4: column 2 of the current tuning.
        string4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentDialog dialog = new ContentDialog(GuitarTunerActivity.this);
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
                TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                title.setText(noteNames[wheelView.getCurrentPosition()][2]);
                targetFrequency = noteFrequencies[wheelView.getCurrentPosition()][2];
                lastColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(
                                (float) (meterBackground.getX() + meterBackground.getWidth() / 2 - 10),
                                meterBackground.getY()
                        ),
                        AnimUtils.fadeTo(
                                0.2f,
                                0.1f
                        )

                }), pointerImage);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                final MediaPlayer player = MediaPlayer.create(GuitarTunerActivity.this, noteSoundIds[wheelView.getCurrentPosition()][2]);
                playSoundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!player.isPlaying()){
                            player.start();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        player.release();
                    }
                });
                dialog.setContentView(dialogView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        // Dialog for string 5: column 1 of the current tuning.
        string5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentDialog dialog = new ContentDialog(GuitarTunerActivity.this);
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
                TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                title.setText(noteNames[wheelView.getCurrentPosition()][1]);
                targetFrequency = noteFrequencies[wheelView.getCurrentPosition()][1];
                lastColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(
                                (float) (meterBackground.getX() + meterBackground.getWidth() / 2 - 10),
                                meterBackground.getY()
                        ),
                        AnimUtils.fadeTo(
                                0.2f,
                                0.1f
                        )

                }), pointerImage);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                final MediaPlayer player = MediaPlayer.create(GuitarTunerActivity.this, noteSoundIds[wheelView.getCurrentPosition()][1]);
                playSoundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!player.isPlaying()){
                            player.start();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        player.release();
                    }
                });
                dialog.setContentView(dialogView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        // Dialog for string 6: column 0 of the current tuning, the lowest string.
        string6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentDialog dialog = new ContentDialog(GuitarTunerActivity.this);
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
                TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                title.setText(noteNames[wheelView.getCurrentPosition()][0]);
                targetFrequency = noteFrequencies[wheelView.getCurrentPosition()][0];
                lastColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(
                                (float) (meterBackground.getX() + meterBackground.getWidth() / 2 - 10),
                                meterBackground.getY()
                        ),
                        AnimUtils.fadeTo(
                                0.2f,
                                0.1f
                        )

                }), pointerImage);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                final MediaPlayer player = MediaPlayer.create(GuitarTunerActivity.this, noteSoundIds[wheelView.getCurrentPosition()][0]);
                playSoundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!player.isPlaying()){
                            player.start();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        player.release();
                    }
                });
                dialog.setContentView(dialogView);

                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases the microphone while the screen is hidden; onResume opens a new recorder and
        // the old thread's loop ends on its next test.
        stopRecording();
        resumed = false;
        // Cleared without checking the preference; onResume sets it again if the preference asks
        // for it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void close(View view) {
        finish();
    }

    /**
     * Calling overridePendingTransition with zeros right after finish turns off the exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Starts a six-note review of the current tuning unless one is running. The counters reset
     * before the first step, because the release threads and the chained load callbacks both read
     * them.
     */
    public void playReview(View view) {
        if (!reviewing) {
            reviewIndex = 0;
            reviewedCount = 0;
            reviewing = true;
            playReview();
        }
    }

    /**
     * Plays one string and schedules the next. Each call builds its own SoundPool and loads the
     * note for reviewIndex; when it loads, the note plays, a thread releases the pool two seconds
     * later, and reviewIndex advances and chains the next call. Notes go from column 0 to 5,
     * spaced by load time rather than by the end of playback.
     */
    private void playReview() {
        int maxStreams = 6;
        int streamType = AudioManager.STREAM_MUSIC;
        int srcQuality = 10;
        // Up to six streams on the music stream type; the pool exists for one note only and is
        // released by its own thread.
        SoundPool soundPool = new SoundPool(maxStreams, streamType, srcQuality);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The stream's current volume level, read once per note, is passed as both left and right
        // volume to play.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Reads the wheel position at each step, so turning the wheel during a review changes the
        // later notes.
        final int soundId = soundPool.load(this, noteSoundIds[wheelView.getCurrentPosition()][reviewIndex], 1);


        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(final SoundPool soundPool, int sampleId, int status) {
                // The id saved from load is played here, not the sampleId the callback receives.
                soundPool.play(soundId, volume, volume, 1, 0, 1);

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Gives the note two seconds to sound before its pool is released; an
                            // interrupt only shortens the wait.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        soundPool.release();
                        // The releases may end together, so they count one at a time.
                        synchronized (GuitarTunerActivity.this) {
                            reviewedCount++;
                            // Once all six pools have been released, reviewing turns false and
                            // playReview(View) accepts a new tap.
                            if (reviewedCount == noteSoundIds[0].length) {
                                reviewing = false;
                            }
                        }
                    }
                }).start();
                // The recursion stops after column 5: reviewIndex reaches 6 and no further call is
                // made, so exactly six pools are created per review.
                if (reviewIndex < noteSoundIds[0].length) {
                    reviewIndex++;
                    if (reviewIndex < noteSoundIds[0].length) {
                        playReview();
                    }
                }
            }
        });


    }
}
