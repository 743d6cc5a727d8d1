/*
 * Runs a seven-string guqin tuner screen. A background thread reads the microphone in overlapping
 * 4096-sample windows, estimates pitch and loudness, and posts each result to onPitchDetected on
 * the UI thread. onPitchDetected colors the nearest string and moves a meter pointer against the
 * target frequency. Tapping a string image opens a shared dialog that sets that target, resets the
 * meter colors and offers a reference recording. The review button plays all seven reference notes
 * in turn. Recording starts in onResume, or once the microphone permission is granted, and stops
 * in onPause, so only one capture loop reads a live recorder at a time.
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
import com.view.animation.util.AnimUtils;
import com.view.animation.util.Easing;
import com.velsaria.awestuner.R;
import com.velsaria.awestuner.pitch.PitchDetector;

/**
 * The click listeners and onPitchDetected share state on the UI thread: targetFrequency, the two
 * meter colors and the dialog views. The capture thread touches only the recorder fields and its
 * own buffers.
 */
public class GuqinTunerActivity extends AppCompatActivity {

    /**
     * Inflated once in onCreate and reused by every string's dialog, so the tips text, meter
     * background, pointer and play button always refer to the same views.
     */
    private View dialogView;
    private TextView tipsText;
    private View meterBg;
    private ImageView pointer, playSoundButton;
    private TextView stringLabel1, stringLabel2, stringLabel3, stringLabel4;
    private TextView stringLabel5, stringLabel6, stringLabel7;
    private ImageView stringImage1, stringImage2, stringImage3, stringImage4;
    private ImageView stringImage5, stringImage6, stringImage7;
    /**
     * Index i here matches index i in noteNames, noteSounds and noteFrequencies, which is how
     * onPitchDetected finds the image to recolor for the nearest note.
     */
    private ImageView[] stringImages;

    /**
     * Stays 0.0 until a string's dialog has been opened. Until then, any detected pitch counts as
     * far sharp on the meter, because pitch minus 0 is clamped to +15.
     */
    private Double targetFrequency = 0.0;

    /**
     * State for the review playback: reviewIndex picks the next note to load, reviewDone counts
     * released pools, and reviewing blocks a second start until all seven are done.
     */
    int reviewIndex = 0;
    int reviewDone = 0;
    boolean reviewing = false;

    // guqin strings
    String[] noteNames = {"C2", "D2", "F2", "G2", "A2", "C3", "D3"};
    int[] noteSounds = {R.raw.c2, R.raw.d2, R.raw.f2, R.raw.g2, R.raw.a2, R.raw.c3, R.raw.d3};
    /**
     * Frequencies in Hz, in the same order as noteNames and the string images; onPitchDetected
     * compares detected pitches against these by absolute Hz difference.
     */
    Double[] noteFrequencies = {65.406, 73.416, 87.307, 97.999, 110.0, 130.81, 146.83};
    /**
     * Both colors start at -1 and are set to the meter background color whenever a dialog opens;
     * onPitchDetected animates the meter from previousColor to currentColor.
     */
    int previousColor = -1;
    int currentColor = -1;
    StringBuilder textBuilder = new StringBuilder("");


    /**
     * Finishes the activity; through the finish override below, the exit has no transition
     * animation.
     */
    public void close(View view) {
        finish();
    }


    /**
     * Passing 0, 0 right after super.finish() replaces the exit animation with none.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which runs further down.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // On Lollipop and later, the bars become transparent and the layout extends beneath
            // them, so content draws under the status and navigation bars.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        // Replaces the entry transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setContentView(R.layout.activity_guqin_tuner);

        ImageView closeButton = ((ImageView) findViewById(R.id.iv_close));
        // Only on the versions where the layout reaches beneath the transparent status bar, the
        // close button is pushed down by a 32 dp top margin, converted to pixels for this display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
            lp.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()), 0, 0);
            closeButton.setLayoutParams(lp);
        }

        // The result of this request arrives in onRequestPermissionsResult with the same code,
        // 10086, and recording starts there if the user grants it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    10086);
        }

        // The dialog layout is inflated without a parent; each tap attaches it to a new dialog.
        dialogView = getLayoutInflater().inflate(R.layout.dialog, null);
        tipsText = ((TextView) dialogView.findViewById(R.id.tv_tips));
        meterBg = dialogView.findViewById(R.id.meter_bg);
        pointer = ((ImageView) dialogView.findViewById(R.id.iv_point));
        playSoundButton = ((ImageView) dialogView.findViewById(R.id.iv_play_sound));

        stringLabel1 = ((TextView) findViewById(R.id.tv_string1));
        stringLabel2 = ((TextView) findViewById(R.id.tv_string2));
        stringLabel3 = ((TextView) findViewById(R.id.tv_string3));
        stringLabel4 = ((TextView) findViewById(R.id.tv_string4));
        stringLabel5 = ((TextView) findViewById(R.id.tv_string5));
        stringLabel6 = ((TextView) findViewById(R.id.tv_string6));
        stringLabel7 = ((TextView) findViewById(R.id.tv_string7));

        stringImage1 = ((ImageView) findViewById(R.id.string1));
        stringImage2 = ((ImageView) findViewById(R.id.string2));
        stringImage3 = ((ImageView) findViewById(R.id.string3));
        stringImage4 = ((ImageView) findViewById(R.id.string4));
        stringImage5 = ((ImageView) findViewById(R.id.string5));
        stringImage6 = ((ImageView) findViewById(R.id.string6));
        stringImage7 = ((ImageView) findViewById(R.id.string7));

        // Built after all seven lookups so the array holds the views themselves in string order.
        stringImages = new ImageView[]{stringImage1, stringImage2, stringImage3, stringImage4, stringImage5, stringImage6, stringImage7};

        // The detector is sized for the same sample rate and 4096-sample window that the capture
        // loop feeds it.
        pitchDetector = new PitchDetector(SAMPLE_RATE, AUDIO_BUFFER_SIZE, 0.3);

        // String 1 (index 0, C2). Opens a new dialog around the shared dialogView, sets the target
        // to that string's frequency, resets the meter, and wires cancel, play and dismiss for
        // this dialog's own MediaPlayer. The six listeners below repeat this with indices 1 to 6.
        stringImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ContentDialog dialog = new ContentDialog(GuqinTunerActivity.this);

                // A view can have only one parent, so dialogView is detached from the dialog it
                // was last shown in before setContentView attaches it again.
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);

                ((TextView) dialogView.findViewById(R.id.tv_title)).setText(noteNames[0]);
                // From now on, onPitchDetected measures the meter deviation against 65.406 Hz.
                targetFrequency = noteFrequencies[0];
                // Setting both colors to the background color makes the next meter animation start
                // from the plain background.
                previousColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);

                // Parks the pointer near the horizontal center of the meter, using the same dimmed
                // fadeTo(0.2f, …) call the silent branch of onPitchDetected uses, until a loud
                // enough pitch arrives.
                AnimUtils.start(AnimUtils.together(new Animator[]{AnimUtils.placeAt(meterBg.getX() + meterBg.getWidth() / 2 - 10, meterBg.getY()), AnimUtils.fadeTo(0.2f, 0.1f)}), pointer);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Each opening gets a fresh player for this string's reference recording; the
                // dismiss listener below releases it.
                final MediaPlayer player = MediaPlayer.create(GuqinTunerActivity.this, noteSounds[0]);

                // The play button's listener is replaced on every opening, so it always drives the
                // current dialog's player. A tap while the note is still playing is ignored.
                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying())
                            player.start();
                    }
                });

                // Closing the dialog, by cancel or a touch outside, releases its player.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        player.release();
                    }
                });
                // The cancel, play and dismiss listeners are set first, then the view is attached
                // and the dialog is shown.
                dialog.setContentView(dialogView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        // String 2 (index 1, D2, 73.416 Hz); the same steps as string 1.
        stringImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ContentDialog dialog = new ContentDialog(GuqinTunerActivity.this);

                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);

                ((TextView) dialogView.findViewById(R.id.tv_title)).setText(noteNames[1]);
                targetFrequency = noteFrequencies[1];
                previousColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);

                AnimUtils.start(AnimUtils.together(new Animator[]{AnimUtils.placeAt(meterBg.getX() + meterBg.getWidth() / 2 - 10, meterBg.getY()), AnimUtils.fadeTo(0.2f, 0.1f)}), pointer);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(GuqinTunerActivity.this, noteSounds[1]);

                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying())
                            player.start();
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

        // String 3 (index 2, F2, 87.307 Hz); the same steps as string 1.
        stringImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ContentDialog dialog = new ContentDialog(GuqinTunerActivity.this);

                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);

                ((TextView) dialogView.findViewById(R.id.tv_title)).setText(noteNames[2]);
                targetFrequency = noteFrequencies[2];
                previousColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);

                AnimUtils.start(AnimUtils.together(new Animator[]{AnimUtils.placeAt(meterBg.getX() + meterBg.getWidth() / 2 - 10, meterBg.getY()), AnimUtils.fadeTo(0.2f, 0.1f)}), pointer);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(GuqinTunerActivity.this, noteSounds[2]);

                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying())
                            player.start();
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

        // String 4 (index 3, G2, 97.999 Hz); the same steps as string 1.
        stringImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ContentDialog dialog = new ContentDialog(GuqinTunerActivity.this);

                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);

                ((TextView) dialogView.findViewById(R.id.tv_title)).setText(noteNames[3]);
                targetFrequency = noteFrequencies[3];
                previousColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);

                AnimUtils.start(AnimUtils.together(new Animator[]{AnimUtils.placeAt(meterBg.getX() + meterBg.getWidth() / 2 - 10, meterBg.getY()), AnimUtils.fadeTo(0.2f, 0.1f)}), pointer);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(GuqinTunerActivity.this, noteSounds[3]);

                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying())
                            player.start();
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

        // String 5 (index 4, A2, 110.0 Hz); the same steps as string 1.
        stringImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ContentDialog dialog = new ContentDialog(GuqinTunerActivity.this);

                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);

                ((TextView) dialogView.findViewById(R.id.tv_title)).setText(noteNames[4]);
                targetFrequency = noteFrequencies[4];
                previousColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);

                AnimUtils.start(AnimUtils.together(new Animator[]{AnimUtils.placeAt(meterBg.getX() + meterBg.getWidth() / 2 - 10, meterBg.getY()), AnimUtils.fadeTo(0.2f, 0.1f)}), pointer);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(GuqinTunerActivity.this, noteSounds[4]);

                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying())
                            player.start();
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

        // String 6 (index 5, C3, 130.81 Hz); the same steps as string 1.
        stringImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ContentDialog dialog = new ContentDialog(GuqinTunerActivity.this);

                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);

                ((TextView) dialogView.findViewById(R.id.tv_title)).setText(noteNames[5]);
                targetFrequency = noteFrequencies[5];
                previousColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);

                AnimUtils.start(AnimUtils.together(new Animator[]{AnimUtils.placeAt(meterBg.getX() + meterBg.getWidth() / 2 - 10, meterBg.getY()), AnimUtils.fadeTo(0.2f, 0.1f)}), pointer);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(GuqinTunerActivity.this, noteSounds[5]);

                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying())
                            player.start();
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

        // String 7 (index 6, D3, 146.83 Hz); the same steps as string 1.
        stringImage7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ContentDialog dialog = new ContentDialog(GuqinTunerActivity.this);

                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);

                ((TextView) dialogView.findViewById(R.id.tv_title)).setText(noteNames[6]);
                targetFrequency = noteFrequencies[6];
                previousColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);

                AnimUtils.start(AnimUtils.together(new Animator[]{AnimUtils.placeAt(meterBg.getX() + meterBg.getWidth() / 2 - 10, meterBg.getY()), AnimUtils.fadeTo(0.2f, 0.1f)}), pointer);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(GuqinTunerActivity.this, noteSounds[6]);

                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying())
                            player.start();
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
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stopping the recorder here ends the capture thread's loop. The screen may turn off again
     * while the tuner is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopRecording();
        active = false;
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Written on the UI thread by start and stop, and read by the capture thread in its loop
     * condition; volatile makes each new value visible there.
     */
    private volatile AudioRecord audioRecord = null;
    private boolean recordingFlag = false;
    /**
     * Cleared by stopRecording. The capture loop tests it before every read, and startRecording
     * uses it to refuse a second recorder.
     */
    private volatile boolean recording = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[]
            permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }


    /**
     * Only code 10086, the request from onCreate, is handled. An empty result array, as when the
     * request is interrupted, counts as a denial and shows the toast.
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 10086) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Can be reached from both onResume and a granted permission result; the early return keeps a
     * second call from opening another recorder while one is running.
     */
    private void startRecording() {
        if (this.recording) return;
        // getMinBufferSize counts bytes; the floor keeps the record buffer at least one window
        // long.
        final int minBufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), AUDIO_BUFFER_SIZE);

        // 16-bit mono PCM at 44100 Hz from the microphone, the same format the loop reads into a
        // short array.
        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

        this.audioRecord.startRecording();
        this.recording = true;
        // The loop reads only this recorder, and ends once a pause has dropped it.
        final AudioRecord record = this.audioRecord;

        // Start a thread
        new Thread() {
            // Uses a sliding window: each pass reads 1024 new samples behind 3072 kept ones,
            // analyses the full 4096, then shifts. Every pitch estimate therefore spans about 93
            // ms of audio, while a new estimate comes about every 23 ms (1024 / 44100 s).
            @Override
            public void run() {
                // Owned by this thread only. The short buffer feeds the loudness sum and the float
                // copy feeds the detector; both hold the same samples at the same indices.
                short[] buffer = new short[AUDIO_BUFFER_SIZE];
                float[] floatBuffer = new float[AUDIO_BUFFER_SIZE];
                int bufferReadResult = 0;
                // This is 1024, and new samples land at indices 3072..4095 after the kept
                // overlap.
                final int bufferSize = AUDIO_BUFFER_SIZE - AUDIO_OVERLAP;

                // Comparing against the captured recorder also ends an old loop when a later
                // startRecording has installed a new one, even though recording is true again by
                // then.
                while (recording && audioRecord == record) {
                    // The blocking read fills only the tail of the window, so the loop runs at the
                    // microphone's pace instead of spinning.
                    bufferReadResult = record.read(buffer, AUDIO_OVERLAP, bufferSize);

                    // Samples are converted without scaling, so the detector sees values in the
                    // short range of -32768 to 32767.
                    for (int i = AUDIO_OVERLAP; i < AUDIO_OVERLAP + bufferSize; i++) {
                        floatBuffer[i] = buffer[i];
                    }

                    // The detector reports -1 when it finds no pitch; onPitchDetected treats that
                    // value as silence.
                    final float pitch = pitchDetector.detect(floatBuffer).getFrequency();

                    // The square of a short is at most 32768², which is 2³⁰ and fits in an int.
                    // The long sum of 4096 such squares stays under 2⁴², so it cannot overflow.
                    long sum = 0;
                    for (int i = 0; i < buffer.length; i++) {
                        sum += buffer[i] * buffer[i];
                    }

                    // Turns the energy into the decibel scale that SILENCE_THRESHOLD is set in.
                    // For example, 55 dB corresponds to a mean square of 10^5.5, about 316228, or
                    // an RMS of about 562.
                    final double amplitude = (double) sum / bufferReadResult;
                    final double decibels = 10 * Math.log10(amplitude);

                    // Views may only be changed on the main thread, so the values travel as final
                    // captures in a posted Runnable, and the loop continues without waiting.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPitchDetected(pitch, (float) decibels);
                        }
                    });

                    // keep the tail of this window as the start of the next one
                    for (int i = 0; i < AUDIO_OVERLAP; i++) {
                        buffer[i] = buffer[i + bufferSize];
                        // The float window is shifted the same way, so both arrays start the next
                        // pass with identical samples.
                        floatBuffer[i] = buffer[i + bufferSize];
                    }
                }
            }
        }.start();

    }

    /**
     * Starts at 0, so the first result always passes the rate check.
     */
    private long lastUpdateTime = 0;

    private float concertPitch = 440f;

    /**
     * Runs only on the UI thread through runOnUiThread. It is synchronized on the activity, the
     * same lock the review counter uses.
     */
    private synchronized void onPitchDetected(float pitch, float decibels) {
        long now = System.currentTimeMillis();

        // At most one update per UPDATE_INTERVAL (100 ms). Results arriving sooner are dropped,
        // since the loop produces roughly 43 per second.
        if (lastUpdateTime < now - UPDATE_INTERVAL) {

            // Both a real pitch and enough loudness are needed. Otherwise the else branch resets
            // all strings to white and dims the pointer.
            if (pitch != -1.0f && decibels > SILENCE_THRESHOLD) {

                try {
                    // Linear search for the note with the smallest absolute Hz difference. A pitch
                    // more than 10000 Hz from every note keeps index 0.
                    float minDiff = 10000f;
                    int index = 0;
                    // For example, at 113.5 Hz the differences to A2 (110) and C3 (130.81) are 3.5
                    // and 17.31, so index 4, the fifth string, wins.
                    for (int i = 0; i < noteFrequencies.length; i++) {
                        float diff = (float) Math.abs(noteFrequencies[i] - pitch);
                        if (diff < minDiff) {
                            minDiff = diff;
                            index = i;
                        }
                    }
                    // This first deviation is against the nearest note and only colors that
                    // string's image. The meter uses a second deviation, against targetFrequency,
                    // below.
                    float deviation = (float) (pitch - noteFrequencies[index]);

                    // Within ±2 Hz is green, 2 Hz or more sharp is red, and 2 Hz or more flat is
                    // yellow. In the 113.5 Hz example, 3.5 Hz sharp turns the fifth string red.
                    if (Math.abs(deviation) < 2) {
                        AnimUtils.start(AnimUtils.colorAnimation(getResources().getColor(R.color.colorgreen),
                                getResources().getColor(R.color.colorgreen), 0.3f), stringImages[index]);
                    } else if (deviation >= 2) {
                        AnimUtils.start(AnimUtils.colorAnimation(getResources().getColor(R.color.colorred),
                                getResources().getColor(R.color.colorred), 0.3f), stringImages[index]);

                    } else if (deviation <= -2) {
                        AnimUtils.start(AnimUtils.colorAnimation(getResources().getColor(R.color.coloryellow),
                                getResources().getColor(R.color.coloryellow), 0.3f), stringImages[index]);
                    }

                    // All other strings return to white, so at most one string is highlighted per
                    // update.
                    for (int i = 0; i < 7; i++) {
                        if (i != index) {
                            AnimUtils.start(AnimUtils.colorAnimation(Color.WHITE, Color.WHITE, 0.3f), stringImages[i]);
                        }
                    }

                    // The meter measures against the string chosen in the dialog, not the nearest
                    // one. With A2 selected and 113.5 Hz heard, the deviation is 3.5, so the meter
                    // turns red and shows the stop tip.
                    deviation = (float) (pitch - targetFrequency);

                    float width = meterBg.getWidth();
                    // clamp the meter deflection to +-15 Hz
                    if (!(Math.abs(deviation) < 15)) {
                        if (deviation > 0)
                            deviation = 15;
                        else
                            deviation = -15;
                    }

                    // The same ±2 Hz bands as the string images, but they set the meter's target
                    // color and the tip text shown in the dialog.
                    if (Math.abs(deviation) < 2) {
                        currentColor = getResources().getColor(R.color.colorgreen);
                        tipsText.setText(R.string.great);
                    } else if (deviation >= 2) {
                        currentColor = getResources().getColor(R.color.colorred);
                        tipsText.setText(R.string.stop);
                    } else if (deviation <= -2) {
                        currentColor = getResources().getColor(R.color.coloryellow);
                        tipsText.setText(R.string.go_on);
                    }

                    // The pointer x is the meter's x plus half its width minus 20, offset by 0.875
                    // of half the width per 15 Hz. With a 400 px meter and a deviation of 7.5,
                    // that is 175 × 0.5 = 87.5 px right of center. The clamp keeps the pointer
                    // within 0.875 of half the width.
                    AnimUtils.start(AnimUtils.together(new Animator[]{AnimUtils.moveTo((float) ((meterBg.getX() + width / 2 - 20) + (width / 2 * 0.875) * (deviation / 15)),
                            meterBg.getY(), 0.1f), AnimUtils.fadeTo(1.0f, 0.1f)}), pointer);
                } catch (ArrayIndexOutOfBoundsException e) {

                }
            } else {

                // In silence or with no pitch, currentColor is left unchanged, so the meter keeps
                // its last color.
                for (int i = 0; i < 7; i++) {
                    AnimUtils.start(AnimUtils.colorAnimation(Color.WHITE, Color.WHITE, 0.3f), stringImages[i]);
                }

                AnimUtils.start(AnimUtils.fadeTo(0.2f, 0.1f), pointer);
            }

            // Because previousColor is copied from currentColor after every update, this animation
            // changes the meter only when this update picked a new color. Otherwise it animates a
            // color to itself.
            AnimUtils.start(AnimUtils.easedColorAnimation(previousColor, currentColor, 1f, Easing.COLOR_FADE), meterBg);


            // Runs even when the try block exited early through the catch, so the color history
            // and the rate limit still advance.
            previousColor = currentColor;

            lastUpdateTime = now;
        }
    }

    /**
     * Clearing the flag first lets the capture loop see the stop. Nulling the field also makes the
     * loop's recorder comparison fail.
     */
    private void stopRecording() {
        this.recording = false;
        if (this.audioRecord != null) {
            this.audioRecord.stop();
            this.audioRecord.release();
            this.audioRecord = null;
        }
    }


    /**
     * Recording restarts only if the permission is already held. On a first run, the grant in
     * onRequestPermissionsResult starts it instead.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The keepScreenOn preference defaults to true when unset, so the screen stays awake
        // unless the user turns it off.
        if (preferences.getBoolean("keepScreenOn", true)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private PitchDetector pitchDetector = null;
    private boolean active = true;

    /**
     * Samples per second, shared by the recorder format, the detector and the buffer size check.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * In the 10·log10(mean square) scale from the capture loop; quieter windows count as silence.
     */
    private static final int SILENCE_THRESHOLD = 55;
    /**
     * Milliseconds between meter updates in onPitchDetected.
     */
    private static final int UPDATE_INTERVAL = 100;
    /**
     * Window length in samples: 4096 / 44100 Hz is about 93 ms.
     */
    private static final int AUDIO_BUFFER_SIZE = 4096;
    /**
     * 3072 samples are carried into the next window, leaving 1024 new samples per read.
     */
    private static final int AUDIO_OVERLAP = (3 * AUDIO_BUFFER_SIZE / 4);

    /**
     * Ignores taps while a review is running. Otherwise it resets both counters and starts the
     * chain at the first note.
     */
    public void playReview(View view) {
        if (!reviewing) {
            reviewIndex = 0;
            reviewDone = 0;
            reviewing = true;
            playReview();
        }
    }

    /**
     * Each call loads one note into its own SoundPool. When the load completes, that note plays, a
     * helper thread releases the pool two seconds later, and the next note's load starts right
     * away. The seven notes therefore play in quick succession, each pool living about two seconds
     * after its note starts.
     */
    private void playReview() {

        final SoundPool soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 10);
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current music volume is read once per note and passed as both the left and right
        // play volumes.
        final int streamVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // reviewIndex selects the recording, from 0 to 6, in string order.
        final int soundId = soundPool.load(this, noteSounds[reviewIndex], 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(final SoundPool soundPool, int sampleId, int status) {

                // Plays once, with no loop and normal rate, at priority 1.
                soundPool.play(soundId, streamVolume, streamVolume, 1, 0, 1f);

                // Release is delayed on a separate thread so the note can sound before its pool
                // goes away, without blocking the callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        soundPool.release();
                        // Counts released pools, one at a time, as they may end together. Once
                        // it reaches seven, playReview(View) accepts a new start.
                        synchronized (GuqinTunerActivity.this) {
                            reviewDone++;
                            if (reviewDone == noteSounds.length) {
                                reviewing = false;
                            }
                        }
                    }
                }).start();

                // Advances to the next note and recurses only while the index is below 7, so the
                // chain stops after D3 (index 6).
                if (reviewIndex < noteSounds.length) {
                    reviewIndex++;
                    if (reviewIndex < noteSounds.length) {
                        playReview();
                    }
                }
            }
        });
    }
}
