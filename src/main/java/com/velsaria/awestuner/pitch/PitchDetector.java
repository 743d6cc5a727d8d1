package com.velsaria.awestuner.pitch;

import edu.emory.mathcs.jtransforms.fft.FloatFFT_1D;

/**
 * YIN pitch detector. The buffers and the result object are allocated once and reused, so each
 * detect call overwrites the state and the result left by the previous call.
 */
public final class PitchDetector
{

	// The audio sample rate
	private final float sampleRate;

	// The threshold used by the YIN algorithm.
	private final double threshold;

	// The buffer that stores the normalized cumulative mean difference.
	private final float[] normalizedDifference;

	// The buffer input for the FFT.
	private final float[] inputSpectrum;

	// The buffer for the kernel for the FFT.
	private final float[] kernelSpectrum;

	// The buffer that contains the correlation of the FFT.
	private final float[] correlation;

	// Computer for the correlation.
	private final FloatFFT_1D fft;

	// Stores the pitch detection result.
	private final PitchResult result;

	/**
	 * bufferSize must equal the length of every buffer passed to detect. The spectra hold
	 * bufferSize interleaved complex values, so they need twice as many floats. For example, 2048
	 * samples give 1024 lags and 4096-float spectra.
	 */
	public PitchDetector(float sampleRate, int bufferSize, double threshold)
	{
		this.sampleRate = sampleRate;
		this.threshold = threshold;
		// Only lags below half the buffer are examined, because each lag compares a half-length
		// window with the same window shifted by tau.
		this.normalizedDifference = new float[bufferSize / 2];
		this.inputSpectrum = new float[bufferSize*2];
		this.kernelSpectrum = new float[bufferSize*2];
		this.correlation = new float[bufferSize*2];
		this.fft = new FloatFFT_1D(bufferSize);
		this.result = new PitchResult();
	}

    /**
     * Use a parabola through the peak and its two neighbours to refine the position of the minimum.
     * Input: the tau that yields the min value of d(tau)
     * Output: true min index
     */
	private float interpolatePeak(int peakIndex)
	{
		// Initialize three parabola points
		float minIndex;
		// The neighbours are clamped at both ends so no index leaves the array. When one side is
		// clamped, the method picks the smaller of the two remaining points instead of fitting a
		// parabola.
		final int prevIndex = peakIndex < 1 ? peakIndex : peakIndex-1;
		final int postIndex = peakIndex+1 < normalizedDifference.length ? peakIndex+1 : peakIndex;
		
		// If second tau value is same as first, it is the peak to use
		if (prevIndex == peakIndex) minIndex = normalizedDifference[peakIndex] <= normalizedDifference[postIndex] ? peakIndex : postIndex;
		// If third tau value is same as first, it is the peak to use
        else if (postIndex == peakIndex) minIndex = normalizedDifference[peakIndex] <= normalizedDifference[prevIndex] ? peakIndex : prevIndex;
		// Otherwise, use parabola interpolation
		else
		{
			// This is the offset of the vertex of the parabola through the three points. For
			// example, values 0.3, 0.1, 0.2 give -0.1 / -0.6 ≈ 0.17, moving toward the lower
			// neighbour.
			final float slope = (normalizedDifference[postIndex]-normalizedDifference[prevIndex]) / (2*(2 * normalizedDifference[peakIndex] - normalizedDifference[postIndex] - normalizedDifference[prevIndex]));
			minIndex = peakIndex + slope;
		}

		return minIndex;
	}


    /**
     * For each value in the normalized difference function other than tau = 0, find the cumulative sum:
     * new d(tau) = old d(tau) * tau / [d(1) + d(2) + ... + d(tau)]
     * Normalize in-place
     */
	private void normalizeDifference()
	{
		// d(0) is set to 1 rather than scaled, because the running sum would still be zero at lag
		// 0.
		normalizedDifference[0] = 1;

		float cumulativeSum = 0f;

		// Go from tau=1 to maximum tau value and divide the corresponding cmndf values by the total CMNDF from tau=1 to the current tau
		for (int tau = 1; tau < normalizedDifference.length; ++tau)
		{
			// The raw value is read before it is scaled, so the running sum stays over
			// unnormalized values. For example, d(1)=2 and d(2)=4 become 2*1/2 = 1 and 4*2/6 ≈
			// 1.33.
			final float additionToCmndf = normalizedDifference[tau];
			cumulativeSum += additionToCmndf;
			normalizedDifference[tau] *= tau / cumulativeSum;
		}
	}

	/**
	 * Get the first d(tau) that is below the threshold.
	 * @return 	the tau that yields the local min value of d(tau), -1 if no value in d(tau) is below the threshold.
	 */
	private int findPeriodIndex()
	{
		// Set tau to 2 since tau = period
		int tau = 2;

		// Find the first d(tau) that is below the threshold
		while (tau < normalizedDifference.length)
		{
			// If the value is below the threshold, iterate until the next value is not a minimum
			if (normalizedDifference[tau] < threshold)
			{
				// Descend past the threshold crossing to the bottom of the dip, without stepping
				// past the last lag.
				while ((tau + 1 < normalizedDifference.length) && (normalizedDifference[tau + 1] < normalizedDifference[tau]))
					tau++;

				// Set the probability
				result.setProbability(1 - normalizedDifference[tau]);
				break;
			}
			tau++;
		}

		// If nothing found, set tau to -1
		if ((tau == normalizedDifference.length) || (normalizedDifference[tau] >= threshold) || (result.getProbability() > 1))
		{
			// The length test comes first, so an exhausted scan never reads out of range. A
			// probability above 1 means d(tau) came out negative.
			tau = -1;
			result.setProbability(0);
			result.setVoiced(false);
		}
		else result.setVoiced(true);

		return tau;
	}


    /**
     * Computes the difference function d(tau), using the FFT to get the autocorrelation.
     * @param buffer        the audio buffer
     */
	private void computeDifference(float[] buffer)
	{

		// Energy of the window starting at each lag
		final float[] powerTerms = new float[normalizedDifference.length];

		// Sum the first half of samples
		for (int i = 0; i < normalizedDifference.length; ++i)
            powerTerms[0] += buffer[i] * buffer[i];

		// This is a sliding energy: powerTerms[i] sums the squares of buffer[i .. i+half-1]. With
		// half = 4, powerTerms[1] = powerTerms[0] - b[0]² + b[4]². It reads up to
		// buffer[2*half-2].
		for (int i = 1; i < normalizedDifference.length; ++i)
		{
			// Slide the window by one sample: drop the oldest sample and add the next one
			powerTerms[i] = powerTerms[i - 1] - buffer[i - 1] * buffer[i - 1] + buffer[normalizedDifference.length+i-1] * buffer[normalizedDifference.length+i-1];
		}

		//Method of auto-correlation, turning the autocorrelation into convolution using the FFT
		int n = buffer.length;

		// Move input buffer to inputSpectrum buffer, setting the imaginary values to 0
        for (int i = 0; i < buffer.length; ++i)
        {
            // This is the interleaved layout complexForward works on: even indices hold reals, odd
            // indices hold imaginaries.
            inputSpectrum[2 * i]=buffer[i]; //reals
            inputSpectrum[2 * i + 1]=0; //imaginary
        }

		// Perform forward FFT on inputSpectrum
		fft.complexForward(inputSpectrum);

		// The kernel is the reversed first half of the buffer, zero otherwise
		for (int i = 0; i < normalizedDifference.length; ++i)
		{
			// Reversing the first half turns the convolution that the spectrum product computes
			// into a cross-correlation with the buffer.
			kernelSpectrum[2 * i] = buffer[normalizedDifference.length - 1 - i];
			kernelSpectrum[2 * i + 1] = 0;
			// The upper half is zeroed on every call, so the kernel holds only the reversed
			// window.
			kernelSpectrum[2 * i + n] = 0;
			kernelSpectrum[2 * i + n + 1] = 0;
		}
		
		// Perform forward FFT on kernel
		fft.complexForward(kernelSpectrum);

		// Output spectrum is the complex product of the input and kernel spectra
		for (int i = 0; i < buffer.length; ++i)
		{
			// (a+bi)(c+di) = (ac-bd) + (ad+bc)i.
			correlation[2 * i] = inputSpectrum[2 * i] * kernelSpectrum[2 * i] -  inputSpectrum[2 * i + 1] * kernelSpectrum[2 * i + 1]; //reals
			correlation[2 * i + 1] = inputSpectrum[2 * i + 1] * kernelSpectrum[2 * i] +  inputSpectrum[2 * i] * kernelSpectrum[2 * i + 1]; //imaginary
		}

		// Perform inverse complex FFT with output spectrum, scaling it
		fft.complexInverse(correlation, true);

		// The value in the center of the output sequence represents the lag or shift of the template
		for (int i = 0; i < normalizedDifference.length; ++i) normalizedDifference[i] = powerTerms[0] + powerTerms[i] - 2f * correlation[2 * (normalizedDifference.length - 1 + i)];
	}

	/**
	 * Detects the pitch of the given audio buffer with the YIN algorithm.
	 * @return 	the shared result, with a frequency of -1 if no pitch was found
	 */
	public PitchResult detect(float[] audioBuffer)
	{
		// audioBuffer must hold the bufferSize given to the constructor.
		float pitch;

		// Compute the difference function
		computeDifference(audioBuffer);

		// Calculate the cumulative mean on normalized difference calculated before
	    normalizeDifference();

		// Find the lag where the first d(tau) is below the threshold
		int periodIndex = findPeriodIndex();

		// If a pitch was detected, calculate it
		if (periodIndex != -1)
		{
			// Get the interpolated peak
			final float interpolatedIndex = interpolatePeak(periodIndex);

			// Calculate pitch in Hz
			pitch = sampleRate / interpolatedIndex;
		}
		// Otherwise, set it to -1
		else pitch = -1f;

		// The frequency is sampleRate divided by the interpolated lag. For example, 44100 / 100.25
		// ≈ 439.9 Hz.
		result.setFrequency(pitch);
		// The same instance is returned on every call; call copy() on it to keep a value.
		return result;
	}
}
