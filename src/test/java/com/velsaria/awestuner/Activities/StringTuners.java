package com.velsaria.awestuner.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velsaria.awestuner.Microphone;
import com.velsaria.awestuner.R;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/**
 * What the string tuner tests share: a tuner listening to the test microphone, its string
 * dialogs and meter, its review and its lifecycle, which every tuner runs with its own copy of
 * the same code.
 */
final class StringTuners {

    /** Keeps every SoundPool the app loads a note into (the app holds them in local variables). */
    @Implements(SoundPool.class)
    public static class CapturingSoundPool extends ShadowSoundPool {
        static final List<SoundPool> pools = new CopyOnWriteArrayList<>();
        @RealObject
        SoundPool pool;

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            pools.add(pool);
            return super.load(context, resId, priority);
        }
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private StringTuners() {
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller;
    }

    static <T extends Activity> ActivityController<T> listen(Class<T> type, double hz) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Microphone.install(hz);
        return start(type);
    }

    /**
     * For @After: pauses the tuners a failed test left listening, so no reader outlives its test,
     * and lets a read under way end and show what it heard here, not in the next test's set-up.
     */
    static void stopListening() {
        for (ActivityController<?> controller : started) {
            if (((LifecycleOwner) controller.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
        }
        started.clear();
        Microphone.letAReadUnderWayEnd();
        ShadowAudioRecord.clearSource();
    }

    /** Taps the wheel's row, as a user picks a tuning. */
    static void choose(Activity activity, int row) {
        WheelView<?> wheel = activity.findViewById(R.id.wheelview);
        wheel.performItemClick(null, row, row);
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    private static int background(View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the checks pass, and they must still pass a quarter second
     * later, once the display has settled on the tone; fails with the check that does not.
     */
    static void await(Runnable checks) {
        try {
            Microphone.waitUntil(() -> {
                try {
                    checks.run();
                    return true;
                } catch (AssertionError notYet) {
                    return false;
                }
            });
        } catch (AssertionError timeout) {
            checks.run();
            throw timeout;
        }
        long settled = System.currentTimeMillis() + 250;
        Microphone.waitUntil(() -> System.currentTimeMillis() > settled);
        checks.run();
    }

    /** The string `lit` has the colour, all the other strings are white (lit 0: all white). */
    static void lit(Activity activity, int[] strings, int lit, int colorRes) {
        for (int id : strings) {
            assertEquals(activity.getResources().getResourceEntryName(id),
                    id == lit ? color(colorRes) : Color.WHITE, background(activity.findViewById(id)));
        }
    }

    /** Opens the string's meter dialog: titled with its note, saying make_some_noise. */
    static Dialog open(Activity activity, int string, String note) {
        activity.findViewById(string).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(note, text(dialog, R.id.tv_title));
        assertEquals(string(R.string.make_some_noise), text(dialog, R.id.tv_tips));
        return dialog;
    }

    /**
     * The meter for a pitch `offset` Hz from the dialog's string: its tips and colour, and the
     * pointer shown at meter x + w/2 - 20 + w/2 * 0.875 * offset/15, the offset held to ±15 Hz.
     */
    static void meter(Dialog dialog, int tips, int colorRes, double offset) {
        View meter = dialog.findViewById(R.id.meter_bg);
        View pointer = dialog.findViewById(R.id.iv_point);
        float w = meter.getWidth();
        assertTrue(w > 0);
        assertEquals(string(tips), text(dialog, R.id.tv_tips));
        assertEquals(color(colorRes), background(meter));
        double held = Math.max(-15, Math.min(15, offset));
        assertEquals("meter x " + meter.getX() + " w " + w, meter.getX() + w / 2 - 20 + w / 2 * 0.875 * held / 15, pointer.getX(), 1.5);
        assertEquals(1f, pointer.getAlpha(), 0.01f);
    }

    /** A level at or below 55 dB: every string white again and the pointer dimmed. */
    static void quiet(Activity activity, Dialog dialog, int[] strings) {
        Microphone.amplitude = 300;
        await(() -> {
            lit(activity, strings, 0, 0);
            assertEquals(0.2f, dialog.findViewById(R.id.iv_point).getAlpha(), 0.01f);
        });
    }

    /**
     * With the dialog of `string` (note, hz) open: +1.5 Hz is green and great, -2.5 Hz yellow and
     * go_on, +20 Hz red and stop held at +15 Hz, each on that string; a tone at otherHz lights
     * the nearer string `other` in otherColor while the meter still measures from hz; a quiet
     * tone clears it all.
     */
    static void meterRule(Activity activity, int[] strings, int string, String note, double hz,
                          int other, double otherHz, int otherColor) {
        Dialog dialog = open(activity, string, note);
        Microphone.frequency = hz + 1.5;
        await(() -> {
            meter(dialog, R.string.great, R.color.colorgreen, 1.5);
            lit(activity, strings, string, R.color.colorgreen);
        });
        Microphone.frequency = hz - 2.5;
        await(() -> {
            meter(dialog, R.string.go_on, R.color.coloryellow, -2.5);
            lit(activity, strings, string, R.color.coloryellow);
        });
        Microphone.frequency = otherHz;
        await(() -> {
            meter(dialog, R.string.go_on, R.color.coloryellow, otherHz - hz);
            lit(activity, strings, other, otherColor);
        });
        Microphone.frequency = hz + 20;
        await(() -> {
            meter(dialog, R.string.stop, R.color.colorred, 20);
            lit(activity, strings, string, R.color.colorred);
        });
        quiet(activity, dialog, strings);
    }

    /**
     * Taps each string in turn: its dialog shows notes[i]; hz[i] lights that string and the meter
     * green and says great; the play icon starts sounds[i]; cancel closes the dialog and releases
     * its player.
     */
    static void tuneEachString(Activity activity, int[] strings, String[] notes, double[] hz, int[] sounds) {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (int i = 0; i < strings.length; i++) {
            int string = strings[i];
            int s = i;
            Dialog dialog = open(activity, string, notes[i]);
            Microphone.frequency = hz[i];
            await(() -> {
                assertEquals(notes[s], string(R.string.great), text(dialog, R.id.tv_tips));
                assertEquals(notes[s], color(R.color.colorgreen), background(dialog.findViewById(R.id.meter_bg)));
                lit(activity, strings, string, R.color.colorgreen);
            });
            dialog.findViewById(R.id.iv_play_sound).performClick();
            ShadowMediaPlayer player = players.get(players.size() - 1);
            assertEquals(notes[i], sounds[i], player.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            dialog.findViewById(R.id.tv_cancel).performClick();
            assertFalse(dialog.isShowing());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(notes[i] + " released on closing", ShadowMediaPlayer.State.END, player.getState());
        }
    }

    /**
     * Taps review: each note loads into its own pool, plays when loaded and then loads the next;
     * taps are ignored until every pool has had its 2 s, and then a new review starts.
     */
    static void review(Activity activity, int... sounds) {
        List<SoundPool> pools = CapturingSoundPool.pools;
        pools.clear();
        View review = activity.findViewById(R.id.tv_review);
        review.performClick();
        long lastStart = 0;
        for (int i = 0; i < sounds.length; i++) {
            review.performClick();
            assertEquals(i + 1, pools.size());
            shadowOf(pools.get(i)).notifyResourceLoaded(sounds[i], true);
            lastStart = System.currentTimeMillis();
            assertTrue("note " + i, shadowOf(pools.get(i)).wasResourcePlayed(sounds[i]));
            if (i == 0) {
                sleep(500); // the first pool is released half a second before the last
            }
        }
        review.performClick();
        assertEquals(sounds.length, pools.size());
        Microphone.waitUntil(() -> {
            review.performClick();
            return pools.size() > sounds.length;
        });
        assertTrue("a tap started a review before the last pool had its 2 s",
                System.currentTimeMillis() - lastStart >= 1900);
    }

    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Resumed, the tuner keeps the screen on unless keepScreenOn is false; onPause stops the
     * microphone and onResume starts it again, with one reading loop even when a read was under
     * way; close finishes without an animation.
     */
    static void lifecycle(Class<? extends Activity> type) {
        ActivityController<? extends Activity> controller = listen(type, 440);
        Activity activity = controller.get();
        assertTrue(keepsScreenOn(activity));
        Microphone.waitUntil(() -> Microphone.reads > 2);
        controller.pause();
        assertFalse(keepsScreenOn(activity));
        sleep(150); // a read under way may still finish
        int reads = Microphone.reads;
        sleep(250);
        assertEquals(reads, Microphone.reads);

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("keepScreenOn", false).commit();
        controller.resume();
        assertFalse(keepsScreenOn(activity));
        Microphone.waitUntil(() -> Microphone.reads > reads);
        Microphone.pauseAndResumeDuringARead(controller);
        Microphone.assertOneReadingLoop();

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(0, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        controller.pause();
    }

    /**
     * Without the microphone the tuner asks for it (10086) and does not listen; a refusal or an
     * interrupted request shows no_permission, other request codes are ignored. The answers come
     * as on a phone, between the pause and the resume that the request's dialog brings; after a
     * grant one reading loop listens and lights `string` green at its hz.
     */
    static void permission(Class<? extends Activity> type, int[] strings, int string, double hz) {
        Microphone.install(hz);
        ActivityController<? extends Activity> controller = start(type);
        Activity activity = controller.get();
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10086, request.requestCode);
        assertArrayEquals(mic, request.requestedPermissions);
        controller.pause();

        activity.onRequestPermissionsResult(10086, mic, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(10086, mic, new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(1, mic, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, ShadowToast.shownToastCount());
        int reads = Microphone.reads;
        sleep(250);
        assertEquals(reads, Microphone.reads);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(10086, mic, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        Microphone.waitUntil(() -> Microphone.reads > reads);
        Microphone.assertOneReadingLoop();
        await(() -> lit(activity, strings, string, R.color.colorgreen));
        controller.pause();
    }
}
