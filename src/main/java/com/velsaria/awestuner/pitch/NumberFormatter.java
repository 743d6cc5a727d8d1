package com.velsaria.awestuner.pitch;

import java.math.BigDecimal;

public class NumberFormatter
{
	final static char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',};

	public static float formatDecimal(StringBuilder stringBuilder, double numberToBeFormatted, int wholes, int decimals)
	{
		return formatDecimalPadded(stringBuilder, numberToBeFormatted, wholes, decimals, ' ');
	}

	/**
	 * Writes the integer part one place at a time, from the highest of `wholes` places down, then
	 * `decimals` places of the fraction. The return value parses everything the builder holds.
	 */
	public static float formatDecimalPadded(StringBuilder stringBuilder, double numberToBeFormatted, int wholes, int decimals, char zeroPaddingCharacter)
	{
		for (int i = wholes; i > 0; i--)
		{
			// Digit at place i. For example, 472 with i = 2 gives 47.2 % 10, which truncates to 7.
			final int d = (int) ((numberToBeFormatted / (Math.pow(10, i - 1))) % 10);
			// Places above the number's magnitude get the padding character, but the ones place
			// always gets a digit. So 7 with wholes = 3 gives "  7".
			if (numberToBeFormatted < Math.pow(10, i - 1) && i > 1)
			{
				// A padding character of 0 appends nothing.
				if (zeroPaddingCharacter != 0) stringBuilder.append(zeroPaddingCharacter);
			}
			else
			{
				stringBuilder.append(digits[d]);
			}
		}
		if (decimals > 0) stringBuilder.append('.');
		for (int i = 1; i <= decimals; i++)
		{
			// Fraction digit at place i, cut from the number's shortest decimal form, so 0.29 gives
			// 2 and then 9 where 0.29 * 100 would give 28.999...
			stringBuilder.append(digits[BigDecimal.valueOf(numberToBeFormatted).movePointRight(i).remainder(BigDecimal.TEN).intValue()]);
		}
		return Float.parseFloat(stringBuilder.toString());
	}

	public static void appendInteger(StringBuilder stringBuilder, int number)
	{

		if (number == 0) stringBuilder.append('0');
		else
		{
			if (number < 0)
			{
				stringBuilder.append('-');
				number = -number;
			}
			int index = stringBuilder.length();
			while (number > 0)
			{
				// Inserting at a fixed index puts each lower digit after the higher ones added
				// later. For example, 305 builds "5", then "05", then "305".
				stringBuilder.insert(index, number % 10);
				number = number / 10;
			}
		}
	}

	public static float formatSignedDecimal(StringBuilder stringBuilder, double numberToBeFormatted, int wholes, int decimals)
	{
		if (numberToBeFormatted < 0)
		{
			// The minus sign goes right before the digits, so no padding is written between them,
			// and the parsed return value is already negative.
			stringBuilder.append('-');
			return formatDecimalPadded(stringBuilder, Math.abs(numberToBeFormatted), wholes, decimals, (char) 0);
		}
		else
		{
			return formatDecimal(stringBuilder, Math.abs(numberToBeFormatted), wholes, decimals);
		}
	}
}
