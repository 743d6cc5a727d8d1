package com.velsaria.awestuner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone under Robolectric: a steady sine of the set frequency (0: silence), handed out
 * at the pace a real one would give it, and a way to wait for the screen to show what it heard.
 */
public final class Microphone {

    /** Hz; 0 is silence. */
    public static volatile double frequency;
    /** Reads served so far. */
    public static volatile int reads;

    private static double phase;

    private Microphone() {
    }

    public static void install(double hz) {
        frequency = hz;
        reads = 0;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (frequency == 0 ? 0 : 8000 * Math.sin(phase));
                    phase += 2 * Math.PI * frequency / 44100;
                }
                reads++;
                return size;
            }
        });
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
