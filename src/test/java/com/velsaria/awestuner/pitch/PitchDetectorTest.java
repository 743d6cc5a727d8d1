/*
 * Checks the pitch detector on 4096-sample buffers at 44100 Hz: pure sines across the tuner's
 * range must come back within 0.2 %, while silence and seeded noise must give -1 and zero
 * probability.
 */
package com.velsaria.awestuner.pitch;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class PitchDetectorTest {

    /**
     * 4096 samples at 44100 Hz last about 93 ms, so even the 61.735 Hz tone spans about 5.7
     * periods of 714 samples each.
     */
    private static float[] sine(double hz) {
        float[] buffer = new float[4096];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (float) (8000 * Math.sin(2 * Math.PI * hz * i / 44100));
        }
        return buffer;
    }

    @Test
    public void findsTheFrequencyOfAToneFromTheLowestStringToTheHighest() {
        PitchDetector detector = new PitchDetector(44100, 4096, 0.3);
        for (double hz : new double[]{61.735, 82.407, 440.0, 659.26, 1975.5}) {
            // The tolerance scales with the tone: 0.2 % is ±0.88 Hz at 440 Hz, about 3.5 cents.
            assertEquals(hz, detector.detect(sine(hz)).getFrequency(), hz * 0.002);
        }
    }

    @Test
    public void silenceAndNoiseHaveNoPitch() {
        PitchDetector detector = new PitchDetector(44100, 4096, 0.3);
        assertEquals(-1, detector.detect(new float[4096]).getFrequency(), 0);
        float[] noise = new float[4096];
        // A fixed seed gives the same noise on every run, so the outcome does not vary between
        // runs.
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            // Uniform noise from -8000 to 8000, as loud as the sines' peak, so loudness alone
            // cannot make it pass.
            noise[i] = random.nextFloat() * 16000 - 8000;
        }
        PitchResult result = detector.detect(noise);
        assertEquals(-1, result.getFrequency(), 0);
        assertEquals(0, result.getProbability(), 0);
    }
}
