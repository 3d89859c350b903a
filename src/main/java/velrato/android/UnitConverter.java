/*
 * Static helpers for unit conversion and for locale-aware number formatting.
 */
package velrato.android;

import java.text.NumberFormat;

public class UnitConverter {
	/**
	 * Convert kilometers to miles.
	 */
	public static final float kmToMiles(float km) {
		// For example, 10 km / 1.60934 gives about 6.21 miles.
		return km/1.60934F;
	}

	/**
	 * Convert pounds to kilograms.
	 */
	public static final float poundsToKg(float pounds) {
		// The sign is dropped, so -10 lb and 10 lb both give about 4.54 kg.
		return Math.abs(pounds) * 0.45359236F;
	}

	/**
	 * Formats a number to be printed.
	 * 
	 * @param number The number to format
	 * @param lowPrecision True if you want to cut off all decimal points
	 * @return The formated number as a string
	 */
	public static String formatNumber(float number, boolean lowPrecision) {
		if (lowPrecision) {
			// The integer formatter rounds to a whole number using half-even rounding, so 2.5
			// prints as "2".
			return NumberFormat.getIntegerInstance().format(number);
		}
		else {
			return NumberFormat.getInstance().format(number);
		}

	} // END: UnitConverter.formatNumber
}
