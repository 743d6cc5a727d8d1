/*
 * Runs a four-string violin tuner screen. A background thread reads 16-bit mono microphone audio
 * at 44100 Hz in overlapping 4096-sample windows, passes each window to PitchDetector, and posts
 * the frequency and a loudness figure to showPitch on the UI thread. showPitch updates at most
 * once per 100 ms: it tints the string image nearest the heard pitch and moves a pointer on a
 * meter inside one shared dialog view, whose target frequency is set by tapping a string.
 * Recording starts from onResume or from the permission callback once RECORD_AUDIO is granted, and
 * stops in onPause. A separate path plays the four reference notes through short-lived SoundPool
 * instances, one per note, each chained from the previous note's load-complete callback.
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
import com.velsaria.awestuner.pitch.PitchResult;

public class ViolinTunerActivity extends AppCompatActivity {

    /**
     * Stays 0.0 until a string is tapped. Until then any detected pitch above 15 Hz gives
     * showPitch a diff of 15 or more, which reads as red and pins the pointer to the right end of
     * the meter.
     */
    private Double targetFrequency = 0.0;       //根据弦的位置不同存放分别存放'E5', 'A4' , 'D4', 'G3'这四个hz数
    /**
     * Index in noteSoundIds of the note the chained playReview() loads next; playReview(View)
     * resets it to 0.
     */
    int reviewIndex = 0;
    /**
     * Count of pools released in the current playback, updated under the activity's monitor.
     */
    int reviewPlayCount = 0;
    /**
     * True from the start of a playback until all four pools are released; while it is true,
     * playReview(View) ignores taps.
     */
    boolean reviewing = false;

    /**
     * Parallel arrays ordered from the lowest string to the highest (G3 at 0, E5 at 3), so one
     * index gives a string's name, raw sound and frequency in Hz. The string views run the other
     * way, so the click handlers and showPitch reach note i through stringViews[3 - i].
     */
    String[] noteNames = {"G3", "D4", "A4", "E5"};
    int[] noteSoundIds = {R.raw.g3, R.raw.d4, R.raw.a4, R.raw.e5};
    Double[] noteFrequencies = {196.0, 293.66, 440.0, 659.26};

    /**
     * Inflated once in onCreate and reused by every string's dialog; showPitch updates its child
     * views whether or not a dialog is showing.
     */
    private View dialogView;    //dialog的内容视图
    private View meterBgView;   //音准表背景,用于定位指示点和变色
    private ImageView pointView;//移动的音准指示点
    private ImageView playSoundView;//播放声音图标
    private TextView noteText1;//标记第一根弦的音符
    private TextView noteText2;//标记第二根弦的音符
    private TextView noteText3;//标记第三根弦的音符
    private TextView noteText4;//标记第四根弦的音符
    private ImageView stringView1;//记录第一根弦的位置,用于点击时dialog的弹出
    private ImageView stringView2;//记录第二根弦的位置,用于点击时dialog的弹出
    private ImageView stringView3;//记录第三根弦的位置,用于点击时dialog的弹出
    private ImageView stringView4;//记录第四根弦的位置,用于点击时dialog的弹出

    private ImageView[] stringViews;//存储四根弦的图片
    private TextView tipsText;   //dialog可变的提示内容(比如好(绿)，停(红)，走(黄)，make some noise)

    /**
     * Colors for the eased meter background transition in showPitch; -1 as an ARGB int is opaque
     * white. Each tap on a string resets both to R.color.meter_bg.
     */
    int previousColor = -1;
    int currentColor = -1;
    StringBuilder buffer = new StringBuilder("");
    private boolean resumed = true;

    /**
     * Volatile because the audio thread compares it with its own recorder on every pass, while the
     * UI thread replaces it in startListening or nulls it in stopListening.
     */
    private volatile AudioRecord audioRecord = null;     //录音对象,持续读取麦克风数据
    private boolean active = false;
    /**
     * Loop flag for the audio thread. It is set true after the recorder starts, and stopListening
     * clears it before releasing the recorder.
     */
    private volatile boolean recording = false;

    private PitchDetector pitchDetector = null; //一个算法模块，用于识别频率


    //实时显示效果
    private synchronized void showPitch(float noteFrequency, float db) { //noteFrequency 小提琴发出的声音的频率

        // Runs on the UI thread for every analysed window, but returns early unless more than 100
        // ms have passed since the last update, so at most ten updates a second reach the views
        // and the windows in between are dropped. lastUpdateTime starts at 0, so the first call
        // gets through.
        long currentTime = System.currentTimeMillis();
        if (lastUpdateTime >= currentTime - 100L) return;       //每隔100毫秒更新一次

        // -1 is taken as no pitch. With no pitch, or a level of 55 or below, the else branch
        // resets every string to white and dims the pointer.
        if (noteFrequency != -1 && db > 55) {    //检测到音高且音量足够时才显示

            try {

                // lastNumber starts far above the gaps expected between a played note and the four
                // targets, so the search below replaces it on the first string.
                float lastNumber = 10000;
                float minus;

                //判断手机采集回来的数字最接近哪一根弦
                int index = 0;
                // Linear search for the nearest string. Example: 445 Hz is 249, 151.34, 5 and
                // 214.26 Hz from the four targets, so index ends at 2 (A4). The strict < keeps the
                // lower string when two gaps are equal.
                for (int i = 0; i < noteFrequencies.length; i++) {
                    minus = (float) Math.abs(noteFrequencies[i] - noteFrequency);
                    if (minus < lastNumber) {

                        index = i;
                        lastNumber = minus;
                    }
                }
                // d is measured from the nearest string, not from the selected one. With 445 Hz, d
                // = 5, so stringViews[1] (the A4 image) turns red and the loop below turns the
                // other three white.
                float d = (float) (noteFrequency - noteFrequencies[index]);
                // The branches split at ±2 Hz: less than 2 Hz off is green, 2 Hz or more sharp is
                // red, and 2 Hz or more flat is yellow.
                if (Math.abs(d) < 2) {
                    //属性动画，动态改变View的颜色(准时绿色，偏低时黄色，偏高时红色)
                    AnimUtils.start(AnimUtils.colorAnimation(getResources().getColor(R.color.colorgreen), getResources().getColor(R.color.colorgreen), 0.3f), stringViews[3 - index]);
                } else if (d >= 2.0) {
                    AnimUtils.start(AnimUtils.colorAnimation(getResources().getColor(R.color.colorred), getResources().getColor(R.color.colorred), 0.3f), stringViews[3 - index]);
                } else if (d <= -2.0) {
                    AnimUtils.start(AnimUtils.colorAnimation(getResources().getColor(R.color.coloryellow), getResources().getColor(R.color.coloryellow), 0.3f), stringViews[3 - index]);
                }

                // Resets every other string to white, so only the nearest string stays tinted.
                for (int i = 0; i < 4; i++) {
                    if (i != 3 - index) {
                        AnimUtils.start(AnimUtils.colorAnimation(Color.WHITE, Color.WHITE, 0.3f), stringViews[i]);
                    }
                }


                // The meter and the tip text follow the string chosen in the dialog, so a note
                // nearer another string still moves the pointer relative to targetFrequency.
                float diff = (float) (noteFrequency - targetFrequency); //与所选弦目标频率的差值


                float meterWidth = meterBgView.getWidth();
                // Clamps diff to ±15 Hz for the pointer: a diff of 7.5 stays 7.5, a diff of 40
                // becomes 15, and a diff of -22 becomes -15.
                float maxDiff = 15.0f;
                if (Math.abs(diff) < maxDiff) {
                    maxDiff = diff;
                } else if (diff > 0) {
                    maxDiff = 15.0f;
                } else maxDiff = -15.0f;


                // Uses the same ±2 Hz bands as the string tint, but measured against
                // targetFrequency. The color chosen here feeds the eased background animation
                // after the try block.
                if (Math.abs(diff) < 2) {
                    currentColor = getResources().getColor(R.color.colorgreen);

                    tipsText.setText(R.string.great);
                } else if (diff >= 2.0) {
                    currentColor = getResources().getColor(R.color.colorred);
                    tipsText.setText(R.string.stop);

                } else if (diff <= -2.0) {
                    currentColor = getResources().getColor(R.color.coloryellow);
                    tipsText.setText(R.string.go_on);

                }

                // The pointer's x is the meter centre minus 20 px, plus up to 87.5% of half the
                // width scaled by the clamped diff. With a 400 px meter at x: a diff of 7.5 gives
                // x + 200 - 20 + 87.5 = x + 267.5, a diff of 15 gives x + 355, and a diff of -15
                // gives x + 5.
                AnimUtils.start(AnimUtils.together(new Animator[]{AnimUtils.moveTo((float) (meterBgView.getX() + meterWidth / 2.0f - 20.0f + meterWidth / 2.0f * 0.875 * (maxDiff / 15.0f)), meterBgView.getY(), 0.1f),
                        AnimUtils.fadeTo(1.0f, 0.1f)}), pointView);

            } catch (ArrayIndexOutOfBoundsException ignore) {
            }

        } else {
            // For a silent or unvoiced window all strings go white and the pointer fades to 0.2.
            // currentColor is left unchanged, so the meter background keeps its last color.
            for (int i = 0; i < 4; i++) {
                AnimUtils.start(AnimUtils.colorAnimation(Color.WHITE, Color.WHITE, 0.3f), stringViews[i]);
            }

            AnimUtils.start(AnimUtils.fadeTo(0.2f, 0.1f), pointView);
        }
        //属性动画，把音准表背景渐变为当前颜色
        AnimUtils.start(AnimUtils.easedColorAnimation(previousColor, currentColor, 1.0f, Easing.COLOR_FADE), meterBgView);
        // Storing the color just shown makes the next transition start from it.
        previousColor = currentColor;


        // Set only after a full update, so calls that were throttled do not push the next update
        // back.
        lastUpdateTime = currentTime;
    }

    //处理录音权限申请的结果
    private void handlePermissionResult(int requestCode, int[] results) {
        // Handles only the RECORD_AUDIO request from onCreate. If it is granted, recording starts
        // at once; otherwise a short toast appears and the tuner stays silent until a later resume
        // finds the permission.
        if (requestCode == REQUEST_RECORD_AUDIO) {
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                startListening();
            } else {
                Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //有录音权限时开始录音
    private void activityResumed() {
        // Called from onResume. Without permission it does nothing, which leaves the first start
        // to the permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startListening();
        }
    }

    //开始录音
    private void startListening() {
        // Keeps a second recorder and thread from starting, since both onResume and the permission
        // callback can reach this method.
        if (recording) return;
        // getMinBufferSize is in bytes. The floor of 4096 keeps the record buffer at least as
        // large as one window.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        // Rate, channel and encoding must match the short reads in the loop; onCreate gives
        // PitchDetector the same 44100 and 4096 values.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        //开始采集麦克风数据
        audioRecord.startRecording();

        // Set only after startRecording, so the loop condition sees a recorder that is already
        // running.
        recording = true;
        // The loop reads only this recorder, and ends once a pause has dropped it.
        final AudioRecord record = audioRecord;

        // Runs off the UI thread because read blocks until samples arrive. Each pass ends by
        // posting showPitch to the UI thread, which owns the views.
        new Thread() {  //异步线程实时传递数据到页面上

            @Override
            public void run() {
                // samples holds the raw window and floatBuffer holds the same window as floats for
                // the detector. Both start zeroed, so the first three passes analyse a window that
                // is partly silence.
                short[] samples = new short[4096];
                float[] floatBuffer = new float[4096];
                // Each pass reads 4096 - 3072 new samples into the tail of the 4096-sample
                // window. That is 1024 new samples behind 3072 kept from the
                // previous pass, so successive windows overlap by three quarters.
                int readSize = 4096 - 3072;
                while (recording && audioRecord == record) {
                    // read is the number of samples actually delivered, and it is the divisor in
                    // the level formula below.
                    int read = record.read(samples, 3072, readSize);
                    for (int i = 3072; i < 3072 + readSize; i++) {
                        floatBuffer[i] = samples[i];
                    }
                    // detect sees the whole 4096-sample window, three quarters of which the
                    // previous pass already analysed.
                    final PitchResult estimationResult = pitchDetector.detect(floatBuffer);
                    //取得基频
                    final float noteFrequency = estimationResult.getFrequency();
                    // Each short is promoted to int before squaring. The largest square, 32768 ×
                    // 32768 = 1,073,741,824, still fits in an int, and a long sum of 4096 such
                    // values cannot overflow.
                    long sum = 0;
                    for (int i = 0; i < samples.length; i++) {
                        sum += samples[i] * samples[i];
                    }
                    //分贝计算
                    final double db = 10 * Math.log10((double) sum / read);
                    // noteFrequency and db are final locals so the posted Runnable can capture
                    // them. db is 10·log10(sum / read); for example, sum / read = 1,000,000 gives
                    // 60, which is above showPitch's cutoff of 55.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showPitch(noteFrequency, (float) db);   //页面展示分贝变化和弦音颜色变化

                        }
                    });
                    //把后3072个采样移到缓冲区开头,与下一次读取的数据重叠
                    for (int i = 0; i < 3072; i++) {
                        // Shifting by readSize (1024) moves samples 1024..4095 down to 0..3071.
                        // floatBuffer is copied from the same shorts, so the kept part of both
                        // arrays stays identical.
                        samples[i] = samples[i + readSize];
                        floatBuffer[i] = samples[i + readSize];
                    }

                }
            }
        }.start();

    }

    /**
     * Clearing recording lets the audio thread stop at its next check. Nulling audioRecord also
     * fails that thread's identity check, and the thread only ever reads its own recorder.
     */
    private void stopListening() {
        recording = false;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }


    /**
     * Plays one reference note from a fresh SoundPool. SoundPool loads asynchronously, so play
     * waits for the load-complete callback, which also starts loading the next note. The chain
     * runs G3, D4, A4, E5, and each note starts as soon as its own sample loads rather than after
     * the previous note ends.
     */
    private void playReview() {
        final SoundPool soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 10);
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Current music-stream volume index, read once per note and captured by the callback for
        // both channel volumes.
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int soundId = soundPool.load(ViolinTunerActivity.this, noteSoundIds[reviewIndex], 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(soundId, volume, volume, 1, 0, 1f);

                // Each pool lives about 2 seconds after its note starts and is then released on
                // this background thread, which gives the note time to sound first.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        soundPool.release();

                        // Counts released pools, one at a time, as they may end together.
                        // reviewing turns false only after the last release, so the review button
                        // stays ignored until the last pool is gone.
                        synchronized (ViolinTunerActivity.this) {
                            reviewPlayCount++;
                            if (reviewPlayCount == noteSoundIds.length) {
                                reviewing = false;
                            }
                        }
                    }
                }).start();
                // reviewIndex advances inside the callback, so the recursive call loads the next
                // resource. The chain stops after index 3, so each playback creates four pools,
                // which matches the noteSoundIds.length releases that clear reviewing.
                if (reviewIndex < noteSoundIds.length) {
                    reviewIndex++;
                    if (reviewIndex < noteSoundIds.length) {
                        playReview();
                    }
                }
            }
        });
    }


    /**
     * Click entry point that takes a View. It ignores taps while a playback is running; otherwise
     * it resets the index and the release count and starts the chain at G3.
     */
    public void playReview(View view) {
        if (!reviewing) {
            reviewIndex = 0;
            reviewPlayCount = 0;
            reviewing = true;
            playReview();
        }
    }

    /**
     * Closes the screen through the overridden finish below.
     */
    public void close(View view) {
        this.finish();
    }

    /**
     * Passing 0, 0 after super.finish removes the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Sets up the window, asks for microphone permission if it is missing, inflates the shared
     * dialog view and wires one tap handler per string. Recording starts from onResume or the
     * permission result, not from here. requestFeature runs before setContentView, as Android
     * requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去除titleBar
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow(); //获取当前Activity的Window

            //清除半透明状态栏和导航栏的标志
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            //布局延伸到状态栏和导航栏之下
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);


            // Needed for the status bar and navigation bar colors set below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT); //设置系统顶部状态栏的颜色
            window.setNavigationBarColor(Color.TRANSPARENT); //设置系统底部导航栏的颜色
        }



        //淡入淡出的切换动画
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        //将此class的java与xml绑定
        setContentView(R.layout.activity_violin_tuner);

        ImageView closeView = (ImageView) findViewById(R.id.iv_close);
        // On Lollipop and later the content is laid out under the status bar, so the close button
        // is pushed down 32 dp there; for example, 32 dp is 96 px at a density of 3. On older
        // versions it keeps its layout margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) closeView.getLayoutParams();
            // 顶部留出32dp,避开状态栏
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            lp.setMargins(0, margin, 0, 0);
            closeView.setLayoutParams(lp);
        }

        //用户授权
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; its answer comes back in onRequestPermissionsResult
            // with REQUEST_RECORD_AUDIO.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }


        // Inflated without a parent. Each string's dialog adopts this same view, and showPitch
        // writes into its children.
        dialogView = getLayoutInflater().inflate(R.layout.dialog, null);
        tipsText = (TextView) dialogView.findViewById(R.id.tv_tips);
        meterBgView = dialogView.findViewById(R.id.meter_bg);
        pointView = (ImageView) dialogView.findViewById(R.id.iv_point);
        playSoundView = (ImageView) dialogView.findViewById(R.id.iv_play_sound);

        noteText1 = (TextView) findViewById(R.id.tv_string1);
        noteText2 = (TextView) findViewById(R.id.tv_string2);
        noteText3 = (TextView) findViewById(R.id.tv_string3);
        noteText4 = (TextView) findViewById(R.id.tv_string4);

        stringView1 = (ImageView) findViewById(R.id.string1);
        stringView2 = (ImageView) findViewById(R.id.string2);
        stringView3 = (ImageView) findViewById(R.id.string3);
        stringView4 = (ImageView) findViewById(R.id.string4);

        // This order sets stringViews indices 0..3 to string1..string4, which showPitch addresses
        // as 3 - noteIndex.
        stringViews = new ImageView[]{stringView1, stringView2, stringView3, stringView4};
        // Uses the same 44100 and 4096 as the recorder's sample rate and the audio thread's window
        // length.
        pitchDetector = new PitchDetector(44100, 4096, 0.3);

        //点击弦时弹出调音dialog
        stringView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All four handlers follow the same steps with a different note index: stringView1
                // uses 3 (E5), stringView2 uses 2 (A4), stringView3 uses 1 (D4) and stringView4
                // uses 0 (G3). Every tap builds a new ContentDialog.
                final ContentDialog builder = new ContentDialog(ViolinTunerActivity.this);
                // dialogView stays attached to the last dialog after it is dismissed. A view can
                // have only one parent, so it is detached first to let setContentView below adopt
                // it.
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
                TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                title.setText(noteNames[3]);
                targetFrequency = (noteFrequencies[3]);
                // Resetting both colors to meter_bg makes the next eased background change start
                // from the neutral color, not from the previous string's result.
                previousColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);


                // Parks the pointer near the meter centre and dims it until showPitch has a
                // reading.
                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(meterBgView.getX() + meterBgView.getWidth() / 2 - 10.0f, meterBgView.getY()),
                        AnimUtils.fadeTo(0.2f, 0.1f)}), pointView);


                //点击取消关闭dialog
                cancelView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });

                // One MediaPlayer per dialog: it is created when the dialog opens and released in
                // the dismiss listener below.
                final MediaPlayer player = MediaPlayer.create(ViolinTunerActivity.this, noteSoundIds[3]);//会根据dialog变化播放不同高低的声音


                // playSoundView is shared by all dialogs, so setting its listener here replaces
                // the one set for any earlier string.
                playSoundView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        // A tap while the note is still playing is ignored instead of restarting
                        // it.
                        if (!player.isPlaying()) {
                            player.start();

                        }
                    }
                });

                // Closing the dialog, by cancel or a touch outside, releases its player.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        player.release();
                    }
                });
                builder.setContentView(dialogView);
                builder.setCanceledOnTouchOutside(true);
                builder.show();


            }

        });
        // Same steps as stringView1, with note index 2 (A4).
        stringView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ContentDialog builder = new ContentDialog(ViolinTunerActivity.this);
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
                TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                title.setText(noteNames[2]);
                targetFrequency = (noteFrequencies[2]);
                previousColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);


                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(meterBgView.getX() + meterBgView.getWidth() / 2 - 10.0f, meterBgView.getY()),
                        AnimUtils.fadeTo(0.2f, 0.1f)}), pointView);


                //点击取消关闭dialog
                cancelView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(ViolinTunerActivity.this, noteSoundIds[2]);//会根据dialog变化播放不同高低的声音


                playSoundView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying()) {
                            player.start();

                        }
                    }
                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        player.release();
                    }
                });
                builder.setContentView(dialogView);
                builder.setCanceledOnTouchOutside(true);
                builder.show();


            }

        });
        // Same steps as stringView1, with note index 1 (D4).
        stringView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ContentDialog builder = new ContentDialog(ViolinTunerActivity.this);
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
                TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                title.setText(noteNames[1]);
                targetFrequency = (noteFrequencies[1]);
                previousColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);


                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(meterBgView.getX() + meterBgView.getWidth() / 2 - 10.0f, meterBgView.getY()),
                        AnimUtils.fadeTo(0.2f, 0.1f)}), pointView);


                //点击取消关闭dialog
                cancelView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(ViolinTunerActivity.this, noteSoundIds[1]);//会根据dialog变化播放不同高低的声音


                playSoundView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying()) {
                            player.start();

                        }
                    }
                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        player.release();
                    }
                });
                builder.setContentView(dialogView);
                builder.setCanceledOnTouchOutside(true);
                builder.show();


            }
        });
        // Same steps as stringView1, with note index 0 (G3).
        stringView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ContentDialog builder = new ContentDialog(ViolinTunerActivity.this);
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                final TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
                final TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                title.setText(noteNames[0]);
                targetFrequency = (noteFrequencies[0]);
                previousColor = getResources().getColor(R.color.meter_bg);
                currentColor = getResources().getColor(R.color.meter_bg);
                tipsText.setText(R.string.make_some_noise);

                AnimUtils.start(AnimUtils.together(new Animator[]{
                        AnimUtils.placeAt(meterBgView.getX() + meterBgView.getWidth() / 2 - 10.0f, meterBgView.getY()),
                        AnimUtils.fadeTo(0.2f, 0.1f)}), pointView);


                //点击取消关闭dialog
                cancelView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });

                final MediaPlayer player = MediaPlayer.create(ViolinTunerActivity.this, noteSoundIds[0]); //会根据dialog变化播放不同高低的声音

                playSoundView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (!player.isPlaying()) {
                            player.start();

                        }
                    }
                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        player.release();
                    }
                });
                builder.setContentView(dialogView);
                builder.setCanceledOnTouchOutside(true);
                builder.show();


            }
        });

    }

    /**
     * Only calls the superclass; onPause has already stopped recording by this point.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();


    }

    /**
     * Stops the recorder and the audio thread whenever the screen leaves the foreground, and drops
     * the keep-screen-on flag that onResume may have set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopListening();
        resumed = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Forwards only the grant results; handlePermissionResult checks the request code itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    /**
     * Restarts recording on every return to the foreground, then applies the keepScreenOn
     * preference, which defaults to true when it is unset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activityResumed();

        // 根据设置决定是否让屏幕保持点亮
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
        boolean keepScreenOn = spf.getBoolean("keepScreenOn", true);
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    /**
     * Request code sent with the permission request and matched in handlePermissionResult.
     */
    private static final int REQUEST_RECORD_AUDIO = 10086;
    /**
     * Time in ms of the last full showPitch update; starting at 0 lets the first reading through.
     */
    private long lastUpdateTime = 0L;
    private float referencePitch = 440.0f;
}
