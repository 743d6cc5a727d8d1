/*
 * Runs a ukulele tuner: a wheel picks one of seven tunings, four string buttons open a dialog for
 * one string, and while the activity is resumed the microphone is analysed on a background thread.
 * That thread keeps a sliding 4096-sample window at 44100 Hz, runs PitchDetector on it and works
 * out a decibel level, then posts both to updateMeter on the UI thread. updateMeter colours the
 * button of the string nearest the heard pitch and moves the dialog's needle by the offset from
 * targetFrequency, which the last opened dialog sets. Capture starts in onResume or after the
 * permission grant and stops in onPause. playReview chains SoundPool loads to sound the four
 * reference tones of the current tuning.
 */
package com.velsaria.awestuner.Activities;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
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
import com.velsaria.awestuner.R;
import com.velsaria.awestuner.pitch.PitchDetector;
import com.view.animation.util.AnimUtils;
import com.view.animation.util.Easing;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UkuleleTunerActivity extends AppCompatActivity {
    /**
     * The four buttons are ordered so that stringButtons[i] shows the tone in column 3 - i of the
     * current tuning row.
     */
    private ImageView stringButton1, stringButton2, stringButton3, stringButton4;
    private ImageView[] stringButtons;
    private WheelView wheelView;
    private TextView stringLabel1, stringLabel2, stringLabel3, stringLabel4;
    private TextView tipsText;
    private View meterBackground;
    private ImageView pointIndicator;
    private ImageView playSoundButton;
    private View dialogView;
    /**
     * Stays 0.0 until a string dialog opens. Until then every detected pitch reads as sharp and
     * the needle clamps to the +15 Hz end.
     */
    private Double targetFrequency = 0.0d;
    /**
     * reviewIndex is the next tone column to load. reviewCount counts SoundPools already released.
     * isReviewing blocks a new review until that count reaches four.
     */
    int reviewIndex = 0;
    int reviewCount = 0;
    boolean isReviewing = false;

    /**
     * Rows match the wheel entries by position. Columns 0 to 3 appear on string labels 4 to 1, so
     * column 3 belongs to the first button.
     */
    String[][] toneNames = {
            {"G4", "C4", "E4", "A4"},
            {"G3", "C4", "E4", "A4"},
            {"A4", "D4", "G♭4", "B4"},
            {"A♭4", "D♭4", "F4", "B♭4"},
            {"G♭3", "B3", "E♭4", "A♭4"},
            {"G3", "C4", "E4", "G4"},
            {"D3", "G3", "B3", "E4"}};
    /**
     * Same row and column layout as toneNames: each cell is the reference recording for that tone.
     */
    int[][] toneSoundIds = {
            {R.raw.g4, R.raw.c4, R.raw.e4, R.raw.a4},
            {R.raw.g3, R.raw.c4, R.raw.e4, R.raw.a4},
            {R.raw.a4, R.raw.d4, R.raw.f4m, R.raw.b4},
            {R.raw.g4m, R.raw.c4m, R.raw.f4, R.raw.a4m},
            {R.raw.f3m, R.raw.b3, R.raw.d4m, R.raw.g4m},
            {R.raw.g3, R.raw.c4, R.raw.e4, R.raw.g4,},
            {R.raw.d3, R.raw.g3, R.raw.b3, R.raw.e4}
    };
    /**
     * Reference pitches in Hz, in the same layout. updateMeter searches the current row for the
     * nearest string, and the string buttons copy one cell into targetFrequency.
     */
    Double[][] toneFrequencies = {
            {392.0d, 261.63d, 329.63d, 440.0d},
            {196.0d, 261.63d, 329.63d, 440.0d},
            {440.0d, 293.66d, 369.99d, 493.88d},
            {415.3d, 277.18d, 349.23d, 466.16d},
            {185.0d, 246.94d, 311.13d, 415.3d},
            {196.0d, 261.63d, 329.63d, 392.0d},
            {146.83d, 196.0d, 246.94d, 329.63d}
    };

    //meter
    int lastColor = -1, currentColor = -1;
    StringBuilder textBuffer = new StringBuilder("");
    private boolean isActive = true;

    //listening
    private volatile AudioRecord audioRecord = null;
    private boolean isRecording = false;
    /**
     * Written on the UI thread and read by the capture loop, so it is volatile. It also keeps
     * startRecording from starting a second thread.
     */
    private volatile boolean isCapturing = false;

    /**
     * Its sample rate and window size match the 44100 Hz, 4096-sample window the capture loop
     * feeds it.
     */
    private PitchDetector pitchDetector = null;


    /**
     * Time of the last meter refresh in milliseconds, used to throttle updateMeter.
     */
    private long lastUpdateTime = 0;
    private float standardPitch = 440.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // From Lollipop on, the layout is drawn behind transparent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_ukulele_tuner);

        ImageView closeButton = findViewById(R.id.iv_close);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout now reaches under the status bar, so the close button is pushed 32 dp
            // down to sit below it.
            ConstraintLayout.LayoutParams layoutParam = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
            int dp32 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            layoutParam.setMargins(0, dp32, 0, 0);
            closeButton.setLayoutParams(layoutParam);
        }

        if (ContextCompat.checkSelfPermission(UkuleleTunerActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request code 10086 must match the case in handlePermissionResult, which starts
            // recording once the user grants access.
            ActivityCompat.requestPermissions(UkuleleTunerActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 10086);
        }

        // One dialog layout is inflated once and shared by all four string dialogs. Its child
        // views are looked up once here.
        dialogView = getLayoutInflater().inflate(R.layout.dialog, null);
        tipsText = dialogView.findViewById(R.id.tv_tips);
        meterBackground = dialogView.findViewById(R.id.meter_bg);
        pointIndicator = dialogView.findViewById(R.id.iv_point);
        playSoundButton = dialogView.findViewById(R.id.iv_play_sound);

        stringLabel1 = findViewById(R.id.tv_string1);
        stringLabel2 = findViewById(R.id.tv_string2);
        stringLabel3 = findViewById(R.id.tv_string3);
        stringLabel4 = findViewById(R.id.tv_string4);
        stringButton1 = findViewById(R.id.string1);
        stringButton2 = findViewById(R.id.string2);
        stringButton3 = findViewById(R.id.string3);
        stringButton4 = findViewById(R.id.string4);
        stringButtons = new ImageView[]{stringButton1, stringButton2, stringButton3, stringButton4};

        wheelView = findViewById(R.id.wheelview);
        List<String> data = new ArrayList<>();

        try {
            // If parsing fails partway, the wheel shows only the names read before the exception.
            JSONArray array = new JSONArray(getString(R.string.ukulele_tones));
            for (int i = 0; i < array.length(); i++) {
                String name = array.getString(i);
                data.add(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        wheelView.setWheelAdapter(new ArrayWheelAdapter(UkuleleTunerActivity.this)); // 文本数据源
        wheelView.setSkin(WheelView.Skin.None);
        wheelView.setWheelSize(7);
        wheelView.setWheelData(data); // 数据集合
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        wheelView.setSelection(0);
        style.backgroundColor = Color.TRANSPARENT;
        style.textColor = Color.argb(250, 255, 255, 255);
        style.textSize = 18;
        style.selectedTextColor = Color.argb(250, 255, 255, 255);
        wheelView.setStyle(style);

        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                // Labels fill in reverse column order. For row 0, label 1 gets "A4" with its
                // suffix and label 4 gets "G4" after its prefix.
                stringLabel1.setText(toneNames[position][3] + getString(R.string.ukulele1));
                stringLabel2.setText(toneNames[position][2] + getString(R.string.ukulele2));
                stringLabel3.setText(getString(R.string.ukulele3) + toneNames[position][1]);
                stringLabel4.setText(getString(R.string.ukulele4) + toneNames[position][0]);
            }
        });

        pitchDetector = new PitchDetector(44100f, 4096, 0.3d);

        stringButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog for the first button, which is column 3 of the current tuning,
                // and makes that tone the needle's target.
                final ContentDialog dialog = new ContentDialog(UkuleleTunerActivity.this);
                // A view can have only one parent. The shared dialog view is detached from the
                // previous dialog before the new one adopts it, or setContentView would throw.
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancelBtn = dialogView.findViewById(R.id.tv_cancel);
                TextView titleText = dialogView.findViewById(R.id.tv_title);
                titleText.setText(toneNames[wheelView.getCurrentPosition()][3]);
                targetFrequency = toneFrequencies[wheelView.getCurrentPosition()][3];
                // Both colours restart at meter_bg, so the first background fade in this dialog
                // starts from the base colour.
                lastColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);
                // Parks the needle near the meter's horizontal centre, 10 px left of it, and dims
                // it to 0.2 alpha until a loud enough pitch arrives.
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(meterBackground.getX() + meterBackground.getWidth() / 2 - 10, meterBackground.getY()),
                        AnimUtils.fadeTo(0.2f, 0.1f)}), pointIndicator);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Each opening creates its own player for the chosen tone. The play button's
                // listener is replaced each time, so it always drives the current dialog's player.
                final MediaPlayer player = MediaPlayer.create(UkuleleTunerActivity.this, toneSoundIds[wheelView.getCurrentPosition()][3]);
                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying()) {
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

        // Same flow as the first button, but for tone column 2.
        stringButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContentDialog dialog = new ContentDialog(UkuleleTunerActivity.this);
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancelBtn = dialogView.findViewById(R.id.tv_cancel);
                TextView titleText = dialogView.findViewById(R.id.tv_title);
                titleText.setText(toneNames[wheelView.getCurrentPosition()][2]);
                targetFrequency = toneFrequencies[wheelView.getCurrentPosition()][2];
                lastColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(meterBackground.getX() + meterBackground.getWidth() / 2 - 10, meterBackground.getY()),
                        AnimUtils.fadeTo(0.2f, 0.1f)}), pointIndicator);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(UkuleleTunerActivity.this, toneSoundIds[wheelView.getCurrentPosition()][2]);
                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying()) {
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

        // Same flow, for tone column 1.
        stringButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContentDialog dialog = new ContentDialog(UkuleleTunerActivity.this);
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancelBtn = dialogView.findViewById(R.id.tv_cancel);
                TextView titleText = dialogView.findViewById(R.id.tv_title);
                titleText.setText(toneNames[wheelView.getCurrentPosition()][1]);
                targetFrequency = toneFrequencies[wheelView.getCurrentPosition()][1];
                lastColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(meterBackground.getX() + meterBackground.getWidth() / 2 - 10, meterBackground.getY()),
                        AnimUtils.fadeTo(0.2f, 0.1f)}), pointIndicator);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(UkuleleTunerActivity.this, toneSoundIds[wheelView.getCurrentPosition()][1]);
                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying()) {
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

        // Same flow, for tone column 0, the string shown on label 4.
        stringButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContentDialog dialog = new ContentDialog(UkuleleTunerActivity.this);
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancelBtn = dialogView.findViewById(R.id.tv_cancel);
                TextView titleText = dialogView.findViewById(R.id.tv_title);
                titleText.setText(toneNames[wheelView.getCurrentPosition()][0]);
                targetFrequency = toneFrequencies[wheelView.getCurrentPosition()][0];
                lastColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);
                AnimUtils.start(AnimUtils.together(
                        new Animator[]{AnimUtils.placeAt(meterBackground.getX() + meterBackground.getWidth() / 2 - 10, meterBackground.getY()),
                                AnimUtils.fadeTo(0.2f, 0.1f)}), pointIndicator);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(UkuleleTunerActivity.this, toneSoundIds[wheelView.getCurrentPosition()][0]);
                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying()) {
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

    /**
     * Runs on the UI thread and applies at most one refresh per 100 ms. Called at 1000 ms after a
     * refresh at 950 ms, it does nothing, because 950 < 900 is false.
     */
    private synchronized void updateMeter(float pitch, float volume) {
        long currentTime = System.currentTimeMillis();
        if (lastUpdateTime < currentTime - 100) {
            // A pitch of -1 is treated as nothing detected. Below a level of 55, input counts as
            // silence, so both cases clear the display.
            if (pitch != -1f && volume > 55) {
                try {
                    float minErr = 10000, err = 0;
                    int minIndex = 0;
                    // Finds the string in the current tuning nearest the heard pitch. With row 0
                    // and a pitch of 330 Hz, index 2 wins with 0.37 Hz, so stringButtons[1] is
                    // coloured.
                    for (int i = 0; i < toneFrequencies[wheelView.getCurrentPosition()].length; i++) {
                        err = (float) Math.abs(toneFrequencies[wheelView.getCurrentPosition()][i] - pitch);
                        if (err < minErr) {
                            minErr = err;
                            minIndex = i;
                        }
                    }

                    float finalErr = (float) (pitch - toneFrequencies[wheelView.getCurrentPosition()][minIndex]);
                    // Within ±2 Hz counts as in tune (green). Sharp by 2 Hz or more is red, and
                    // flat by 2 Hz or more is yellow.
                    if (Math.abs(finalErr) < 2) {
                        AnimUtils.start(AnimUtils.colorAnimation(getResources().getColor(R.color.colorgreen), getResources().getColor(R.color.colorgreen), 0.3f), stringButtons[3 - minIndex]);
                    } else if (finalErr >= 2) {
                        AnimUtils.start(AnimUtils.colorAnimation(getResources().getColor(R.color.colorred), getResources().getColor(R.color.colorred), 0.3f), stringButtons[3 - minIndex]);
                    } else if (finalErr <= -2) {
                        AnimUtils.start(AnimUtils.colorAnimation(getResources().getColor(R.color.coloryellow), getResources().getColor(R.color.coloryellow), 0.3f), stringButtons[3 - minIndex]);
                    }
                    // Every other button is reset so that only the nearest string shows a colour.
                    for (int i = 0; i < 4; i++) {
                        if (i != 3 - minIndex) {
                            AnimUtils.start(AnimUtils.colorAnimation(-1, -1, 0.3f), stringButtons[i]);
                        }
                    }

                    // The needle and tips follow the dialog's target string, not the nearest
                    // string found above.
                    err = (float) (pitch - targetFrequency);
                    float width = meterBackground.getWidth();
                    // The offset is capped at ±15 Hz. With a meter width of 800, +30 Hz caps at 15
                    // and places the needle at X + 400 - 20 + 350, and -7.5 Hz places it at X +
                    // 205.
                    float clampedErr = (Math.abs(err) < 15) ? err : ((err > 0) ? 15 : -15);
                    if (Math.abs(err) < 2) {
                        currentColor = getResources().getColor(R.color.colorgreen);
                        tipsText.setText(R.string.great);
                    } else if (err >= 2) {
                        currentColor = getResources().getColor(R.color.colorred);
                        tipsText.setText(R.string.stop);
                    } else if (err <= -2) {
                        currentColor = getResources().getColor(R.color.coloryellow);
                        tipsText.setText(R.string.go_on);
                    }

                    AnimUtils.start(AnimUtils.together(new Animator[]{
                            AnimUtils.moveTo((float) (meterBackground.getX() + width / 2 - 20 + width / 2 * 0.875 * (clampedErr / 15)),
                                    meterBackground.getY(), 0.1f),
                            AnimUtils.fadeTo(1.0f, 0.1f)}), pointIndicator);
                } catch (ArrayIndexOutOfBoundsException e) {

                }
            } else {
                // With no usable pitch, all buttons reset and the needle dims. currentColor stays
                // as it was, so the background fade holds its colour.
                for (int i = 0; i < 4; i++) {
                    AnimUtils.start(AnimUtils.colorAnimation(-1, -1, 0.3f), stringButtons[i]);
                }
                AnimUtils.start(AnimUtils.fadeTo(0.2f, 0.1f), pointIndicator);
            }

            // Fades from the previously shown colour to the new one over one second, then stores
            // the new one as the next start.
            AnimUtils.start(AnimUtils.easedColorAnimation(lastColor, currentColor, 1.0f, Easing.COLOR_FADE), meterBackground);
            lastColor = currentColor;

            lastUpdateTime = currentTime;
        }
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 10086:
                // An empty result, as when the request is interrupted, goes to the toast just as a
                // denial does.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    Toast.makeText(UkuleleTunerActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Both onResume and the permission callback can call this. The isCapturing check keeps it to
     * one recorder and one capture thread.
     */
    private void startRecording() {
        if (isCapturing) return;
        // The minimum is raised to 4096 so that the record buffer holds at least one window.
        final int bufferSize = Math.max(
                AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        // A new recorder is built on every start, because stopRecording releases the old one.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        isCapturing = true;
        // The loop reads only this recorder, and ends once a pause has dropped it.
        final AudioRecord record = audioRecord;

        new Thread() {
            @Override
            public void run() {
                // The analysis window is 4096 samples. The first 3072 are carried over from the
                // previous pass, and up to len new samples are read in after them. len is 1024, so
                // each pass advances the window by 1024 samples, about 23 ms
                // at 44100 Hz.
                int len = 4096 - 3072;
                short[] buffer = new short[4096];
                final float[] audioBuffer = new float[4096];
                int readSize = 0;

                // Both checks are needed. After a quick pause and resume, isCapturing is true
                // again, but audioRecord now points to the new recorder, so the old thread still
                // exits.
                while (isCapturing && audioRecord == record) {
                    // New samples land after the carried-over 3072. readSize is how many arrived
                    // and is the divisor for the level below.
                    readSize = record.read(buffer, 3072, len);
                    // Copies only the new tail into the float window, as raw 16-bit values with no
                    // scaling.
                    for (int i = 3072; i < 3072 + len; i++) {
                        audioBuffer[i] = buffer[i];
                    }

                    // Detection runs here on the capture thread, so it never blocks the UI.
                    final float pitch = pitchDetector.detect(audioBuffer).getFrequency();

                    long sum = 0;
                    // Each square is at most 2^30 and fits in an int. The sum over 4096 samples is
                    // at most 2^42, so a long holds it.
                    for (int i = 0; i < buffer.length; i++) {
                        sum += buffer[i] * buffer[i];
                    }
                    // If every sample is ±1000 and readSize is 1024, sum is 4096·10^6 and the
                    // level is 10·log10(4·10^6), about 66, which is above updateMeter's threshold
                    // of 55.
                    final double volume = 10 * Math.log10((double) sum / readSize);

                    // updateMeter touches views, so it is posted to the UI thread with final
                    // copies of this pass's results.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateMeter(pitch, (float) volume);
                        }
                    });

                    // keep the last 3072 samples at the front for the next window
                    for (int i = 0; i < 3072; i++) {
                        // Moving forward in increasing i never reads a slot that has already been
                        // overwritten, because the source i + 1024 is always ahead of the target
                        // i.
                        buffer[i] = buffer[i + len];
                        audioBuffer[i] = buffer[i + len];
                    }
                }
            }
        }.start();
    }

    private void stopRecording() {
        // Clearing the flag first lets the capture loop leave. The null check covers a pause when
        // recording never started, for example when permission was denied.
        isCapturing = false;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Takes a View so it can serve as a click handler, and simply ends the activity.
     */
    public void close(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish(), this switches off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The microphone is released on every pause. onResume rebuilds it only if permission is
        // still held.
        stopRecording();
        isActive = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ContextCompat.checkSelfPermission(UkuleleTunerActivity.this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The keepScreenOn preference defaults to true when it has never been set.
        if (sharedPreferences.getBoolean("keepScreenOn", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go through handlePermissionResult, which acts only on request code 10086.
        handlePermissionResult(requestCode, grantResults);
    }

    public void playReview(View view) {
        // Ignored while a review is running. A new one restarts from tone column 0 with no pools
        // counted.
        if (!isReviewing) {
            reviewIndex = 0;
            reviewCount = 0;
            isReviewing = true;
            playReview();
        }
    }

    private void playReview() {
        // Each tone gets its own pool. The pool is released two seconds after its tone starts, on
        // a separate thread.
        final SoundPool soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 10);
        final int volume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        final int soundId = soundPool.load(this, toneSoundIds[wheelView.getCurrentPosition()][reviewIndex], 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                // The next tone starts as soon as its file loads, not after the two-second wait,
                // so tones can overlap.
                soundPool.play(soundId, volume, volume, 1, 0, 1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        soundPool.release();
                        // The releases may end together, so they count one at a time.
                        synchronized (UkuleleTunerActivity.this) {
                            reviewCount ++;
                            // The count reaches four only after every pool has been released, and
                            // only then can a new review start.
                            if (reviewCount == toneSoundIds[0].length) {
                                isReviewing = false;
                            }
                        }
                    }
                }).start();
                // Chains the loads through columns 0 to 3. When index 3 becomes 4, no further call
                // is made, so exactly four pools are created.
                if (reviewIndex < toneSoundIds[0].length) {
                    reviewIndex++;
                    if (reviewIndex < toneSoundIds[0].length) {
                        playReview();
                    }
                }
            }
        });
    }
}
