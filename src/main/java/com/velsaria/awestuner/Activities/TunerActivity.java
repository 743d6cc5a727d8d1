/*
 * Listens to the microphone and shows the nearest note, its frequency and a needle that swings by
 * how many cents the pitch is off. startRecording opens a 44100 Hz mono 16-bit AudioRecord and
 * starts a worker thread. That thread slides a 4096-sample window forward 1024 samples per read,
 * runs PitchDetector on it, estimates loudness, and posts both to updateDisplay on the UI thread.
 * Recording starts in onResume, or after the permission requested in onCreate is granted, and
 * stops in onPause. A toggle switches between sharp and flat names for the note label and for the
 * frequency list shown through NoteAdapter.
 */
package com.velsaria.awestuner.Activities;

import android.Manifest;
import android.animation.Animator;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.view.animation.util.AnimUtils;
import com.view.animation.util.Easing;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;
import com.velsaria.awestuner.R;
import com.velsaria.awestuner.adapter.NoteAdapter;
import com.velsaria.awestuner.utils.NoteTables;
import com.velsaria.awestuner.pitch.NumberFormatter;
import com.velsaria.awestuner.pitch.PitchDetector;

public class TunerActivity extends AppCompatActivity {
    /**
     * Indexed by the MIDI note number mod 12, so index 0 is C (MIDI 60 is C4) and index 9 is A.
     */
    static final String[] sharpNames = new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    static final String[] flatNames = new String[]{"C", "D♭", "D", "E♭", "E", "F", "G♭", "G", "A♭", "A", "B♭", "B"};
    private boolean active = true;
    /**
     * Volatile because the UI thread replaces or nulls it while the worker loop compares it
     * against its own recorder.
     */
    private volatile AudioRecord recorder = null;
    private boolean stopped = false;
    /**
     * Volatile because the UI thread writes it and the worker loop reads it as its run condition.
     */
    private volatile boolean recording = false;
    private PitchDetector pitchDetector = null;
    /**
     * Time of the last accepted update, used by the 100 ms throttle in updateDisplay.
     */
    private long lastUpdateMillis = 0;
    boolean pending = false;
    /**
     * -1 is the idle color used when no pitch is heard. lastColor lets each fade start from the
     * color shown before.
     */
    int lastColor = -1;
    int currentColor = -1;
    StringBuilder textBuilder = new StringBuilder("");
    private float referenceFreq = 440; // reference frequency
    private TextView freqText;
    private TextView noteText;
    private NoteAdapter noteAdapter;
    private ImageView needle;
    private View viewBg;
    private RecyclerView recyclerView;
    private JellyToggleButton switchNote;

    /**
     * Synchronized and throttled, so an update is applied only if more than 100 ms have passed.
     * After an update at 1000 ms, a call at 1100 is dropped and one at 1101 is applied. Dropped
     * calls change nothing.
     */
    private synchronized void updateDisplay(float freq, float amplitude) {
        textBuilder.setLength(0);
        long currentTime = System.currentTimeMillis();
        if (lastUpdateMillis < currentTime - 100) {
            // A frequency of -1 is treated as no pitch, and the loudness must exceed 55 (the
            // decibel value from startRecording). Quiet input therefore leaves the needle at rest.
            if (freq != -1 && amplitude > 55) {
                freqText.setText(String.format("%.1f", freq));
                noteText.setText(this.formatNote(textBuilder, freq, " "));
                freqText.setText(String.format("%.1f", freq) + "Hz");
                // The needle rotates by the cents offset times 90·π/180 and fades to full opacity.
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.rotateTo((float) (this.getCentsOffset(freq) * 90 * Math.PI / 180), 1, Easing.NEEDLE_SWING),
                        AnimUtils.fadeTo(1, 0.1f)
                }), this.needle);
                // A pitch within ±5 cents turns the background green, and anything else turns it
                // yellow. For example, 445 Hz is about +20 cents and shows yellow.
                if (Math.abs(this.getCentsOffset(freq)) < 5)
                    currentColor = this.getResources().getColor(R.color.colorgreen);
                else
                    currentColor = this.getResources().getColor(R.color.coloryellow);
            } else {
                // With no usable pitch, the needle returns to a fixed resting angle and dims to
                // 0.3 opacity.
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.rotateTo(1.5707964f, 1, Easing.NEEDLE_SWING),
                        AnimUtils.fadeTo(0.3f, 0.1f)
                }), this.needle);
                currentColor = -1;
            }
            // The background eases from the previous color to the new one, and lastColor is then
            // updated so the next fade starts from here.
            AnimUtils.start(AnimUtils.easedColorAnimation(lastColor, currentColor, 1, Easing.COLOR_FADE), viewBg);
            lastColor = currentColor;
            lastUpdateMillis = currentTime;
        }
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // Matches the request code passed to requestPermissions in onCreate, and other codes are
        // ignored. An empty grantResults array is treated as a denial.
        if (requestCode == 10086) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.startRecording();
            } else {
                Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startRecording() {
        // onResume and the permission callback can both reach this method, and this guard stops a
        // second recorder from being opened.
        if (recording) return;
        // getMinBufferSize returns bytes, and the value is raised to at least 4096.
        final int pitchDetectMinBufferSize = Math.max(AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, pitchDetectMinBufferSize);
        recorder.startRecording();
        recording = true;
        // The loop reads only this recorder, and ends once a pause has dropped it.
        final AudioRecord record = recorder;
        // record data asynchronously
        new Thread() {
            @Override
            public void run() {
                short[] buffer = new short[4096];
                float[] floatBuffer = new float[4096];
                // The first 3072 samples are carried over from the previous pass, and the 1024 new
                // samples that fill the 4096-sample window are read in after them.
                int bufferOverlap = 4096 - 3072;
                while (recording && recorder == record) {
                    int overlapCount = 3072;
                    // Reads up to 1024 new samples into the tail of the window, and readCount says
                    // how many arrived.
                    int readCount = record.read(buffer, overlapCount, bufferOverlap);
                    for (int i = overlapCount; i < overlapCount + bufferOverlap; i++) {
                        // Only the new tail is converted, because the head already holds floats
                        // shifted in on the previous pass. On the first pass the head is all
                        // zeros.
                        floatBuffer[i] = buffer[i];
                    }
                    final float pitch = TunerActivity.this.pitchDetector.detect(floatBuffer).getFrequency();
                    // Each square is at most 32768², which is 2^30 and fits in an int, and the
                    // long sum safely holds 4096 of them.
                    long sumOfSquares = 0;
                    for (int i = 0; i < buffer.length; i++) {
                        sumOfSquares += buffer[i] * buffer[i];
                    }
                    // Ten times log10 of the summed squares over readCount. For example, with all
                    // 4096 samples at ±1000 and 1024 read, the sum is 4.096e9, the quotient 4e6
                    // and the result about 66.
                    final double amplitude = Math.log10((double) sumOfSquares / readCount) * 10.0;
                    // Views may only be touched on the UI thread, so the final copies of pitch and
                    // amplitude are posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDisplay(pitch, (float) amplitude);
                        }
                    });
                    // Shifts the newest 3072 samples to the front so the next read lands after
                    // them. Each pass advances the window 1024 samples, about 23 ms at 44100 Hz.
                    for (int i = 0; i < overlapCount; i++) {
                        buffer[i] = buffer[i + bufferOverlap];
                        floatBuffer[i] = buffer[i + bufferOverlap];
                    }
                }
            }
        }.start();
    }

    private void stopRecording() {
        // Cleared first so the worker loop stops. Setting recorder to null also fails the loop's
        // identity check.
        recording = false;
        if (recorder != null) {
            recorder.stop();
            // Release frees the microphone and makes the object unusable, so startRecording always
            // builds a new recorder.
            recorder.release();
            recorder = null;
        }
    }


    public float getCentsOffset(double frequency) {
        // Fractional MIDI number, where 69 is A4 at referenceFreq, 440 Hz. For 445 Hz the result is
        // about 69.196.
        double pitch = 69 + 12 * Math.log(frequency / referenceFreq) / Math.log(2);
        // Rounds to the nearest note.
        int noteIndex = (int) Math.round(pitch);
        // The offset in semitones falls between -0.5 and 0.5, and 445 Hz gives about 0.196, which
        // rounds to 20 cents.
        double offsetFromPerfect = pitch - noteIndex;
        // cents is 1/100th of a semitone
        return NumberFormatter.formatSignedDecimal(new StringBuilder(), Math.round(offsetFromPerfect * 100), 2, 0);
    }

    public String formatNote(StringBuilder stringBufferBuilder, double frequency, String tempToneName) {
        // Non-positive, NaN or infinite input yields "A4" instead of taking the log of an invalid
        // value.
        if (frequency <= 0 || Double.isNaN(frequency) || Double.isInfinite(frequency)) {
            stringBufferBuilder.append("A4");
            return stringBufferBuilder.toString();
        }
        // For example, 440 Hz gives MIDI 69 and 261.63 Hz gives 60.
        int midiNote = (int) Math.round(69 + Math.log(frequency / referenceFreq) * 12.0 / Math.log(2.0));
        // Floor, rather than integer division, keeps noteIndex between 0 and 11 for negative MIDI
        // numbers; for example, -1 gives octave -1 and index 11.
        int octave = (int) Math.floor(((double) midiNote) / 12.0);
        int noteIndex = midiNote - (12 * octave);
        if (switchNote.isChecked()) {
            stringBufferBuilder.append(sharpNames[noteIndex]);
        } else {
            stringBufferBuilder.append(flatNames[noteIndex]);
        }
        // Subtracting one makes MIDI 60 (octave 5 here) print as C4 and 440 Hz print as A4.
        NumberFormatter.appendInteger(stringBufferBuilder, octave - 1);
        return stringBufferBuilder.toString();
    }

    public void close(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations closes the tuner with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = TunerActivity.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // Fades the tuner in on entry.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_tuner);
        final ImageView closeButton = (ImageView) this.findViewById(R.id.iv_close);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
            // A 32 dp top margin keeps the close icon clear of the status bar in the edge-to-edge
            // layout.
            layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()), 0, 0);
            closeButton.setLayoutParams(layoutParams);
        }
        freqText = (TextView) findViewById(R.id.tv_freq);
        noteText = (TextView) findViewById(R.id.tv_note);
        needle = (ImageView) findViewById(R.id.iv_point);
        viewBg = findViewById(R.id.viewbg);
        recyclerView = (RecyclerView) this.findViewById(R.id.recycleView);
        switchNote = (JellyToggleButton) this.findViewById(R.id.switch_note);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts with the flat list, the same data that the LEFT toggle state loads.
        noteAdapter = new NoteAdapter(NoteTables.flatFrequencies);
        recyclerView.setAdapter(noteAdapter);
        // The left state lists flat frequencies and the right state lists sharp ones.
        // notifyDataSetChanged is called after setData in both branches.
        switchNote.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float v, State state, JellyToggleButton jellyToggleButton) {
                if (state.equals(State.LEFT)) {
                    switchNote.setLeftTextColor(Color.argb(0xff, 0xAC, 0xCE, 0xBE));
                    switchNote.setRightTextColor(Color.WHITE);
                    noteAdapter.setData(NoteTables.flatFrequencies);
                    noteAdapter.notifyDataSetChanged();
                }
                if (state.equals(State.RIGHT)) {
                    switchNote.setLeftTextColor(Color.WHITE);
                    switchNote.setRightTextColor(Color.argb(0xff, 0xAC, 0xCE, 0xBE));
                    noteAdapter.setData(NoteTables.sharpFrequencies);
                    noteAdapter.notifyDataSetChanged();
                }
            }
        });
        // ask for permission to record audio
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which starts recording on a grant.
            // If permission is already granted, onResume starts it instead.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10086);
        }
        // init pitch detector
        pitchDetector = new PitchDetector(44100, 4096, 0.3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the microphone while the activity is paused, and onResume opens a new recorder.
        this.stopRecording();
        active = false;
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference defaults to true, so the screen stays awake unless it is turned off.
        boolean keepScreenOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keepScreenOn", true);
        if (keepScreenOn) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Without permission, recording waits for the result of the request made in onCreate.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            this.startRecording();
        }
    }
}
