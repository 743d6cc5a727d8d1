package com.velsaria.awestuner;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone under Robolectric: a steady sine of the set frequency (0: silence) with the faint
 * hiss of a real one, handed out at the pace a real one would give it, and a way to wait for the
 * screen to show what it heard. (Without the hiss, a pure sine whose period is a whole number of
 * samples, such as 196 Hz, leaves the detector's difference a rounding error below zero, which it
 * takes for no pitch.)
 */
public final class Microphone {

    /** Hz; 0 is silence. */
    public static volatile double frequency;
    /** Peak of the sine; install sets 8000. The string tuners take 300 as at or below 55 dB. */
    public static volatile double amplitude = 8000;
    /** Reads served so far. */
    public static volatile int reads;
    /** While set, a read waits before it gives its samples, as a read under way does. */
    public static volatile boolean held;

    private static double phase;
    private static final Random hiss = new Random(1);

    private Microphone() {
    }

    public static void install(double hz) {
        frequency = hz;
        amplitude = 8000;
        reads = 0;
        held = false;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    while (held) {
                        Thread.sleep(5);
                    }
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (frequency == 0 ? 0 : amplitude * Math.sin(phase) + 8 * hiss.nextGaussian());
                    phase += 2 * Math.PI * frequency / 44100;
                }
                reads++;
                return size;
            }
        });
    }

    /**
     * Fails unless one loop reads over the next second: it takes about 43 reads (44100 / 1024),
     * two take about 86.
     */
    public static void assertOneReadingLoop() {
        int before = reads;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        assertTrue("more than one reading loop", reads - before < 60);
    }

    /**
     * Pauses and resumes the screen while its reading loop waits inside a read, then lets that
     * read end.
     */
    public static void pauseAndResumeDuringARead(ActivityController<?> controller) {
        held = true;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        controller.pause();
        controller.resume();
        held = false;
    }

    /**
     * For a test's end, once its screen is paused: a read under way (23 ms) ends and what it posts
     * runs now, not in the next test's set-up.
     */
    public static void letAReadUnderWayEnd() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("the screen did not show it within 10 s");
    }
}
