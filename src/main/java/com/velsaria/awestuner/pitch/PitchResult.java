package com.velsaria.awestuner.pitch;

/**
 * Mutable detection outcome. PitchDetector reuses one instance, so a caller must copy it to keep a
 * value past the next detection.
 */
public class PitchResult
{

	// The detected frequency.
	private float frequency;

	// The probability of being able to detect a pitch.
	private float probability;

	// Is this a voiced (true) or unvoiced (false) result.
	private boolean voiced;

	// Constructor, sets default values.
	public PitchResult()
	{
		// A frequency and probability of -1 mean nothing has been detected yet.
		frequency = -1;
		probability = -1;
		voiced = false;
	}

	// Copies the value of the given element.
	public PitchResult (PitchResult copyItem)
	{
		frequency = copyItem.frequency;
		probability = copyItem.probability;
		voiced = copyItem.voiced;
	}

	// Get the frequency.
	public float getFrequency()
	{
		return frequency;
	}

	// Set the frequency.
	public void setFrequency(float frequency)
	{
		this.frequency = frequency;
	}

	// Get the probability.
	public float getProbability()
	{
		return probability;
	}

	// Set the probability.
	public void setProbability(float probability)
	{
		this.probability = probability;
	}

	// Set the voiced boolean.
	public void setVoiced(boolean voiced)
	{
		this.voiced = voiced;
	}

	// Creates an exact copy of this PitchResult and returns it.
	public PitchResult copy()
	{
		// All fields are primitives, so the copy shares no state with this object.
		return new PitchResult(this);
	}


	// Same as {@link PitchResult#copy()}.
	@Override
	public Object clone()
	{
		return copy();
	}

}
