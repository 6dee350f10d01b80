package com.miremex.components.table;

import com.miremex.util.Wrapper;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Util class for UI and common part
 *
 */
public class TTDUtil {

	/**
	 * At most five digits after the point; no trailing zeros and no decimal point for whole
	 * numbers.
	 */
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.#####");
	static {
		// HALF_UP makes the fifth digit round up on 5, e.g. 1.000016 gives 1.00002 and 1.000015
		// also gives 1.00002.
		DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
	}
	
	private TTDUtil() {
	}
	
	/**
	 * Format {@link Double} to {@link String} with the value after dot (not include this dot) should not be more than 5 characters.
	 * 
	 * Examples
	 * inValue = 1 => outValue = 1
	 * inValue = 1.0 => outValue = 1
	 * inValue = 1.000000000000000000 => outValue = 1
	 * inValue = 1.000001 => outValue = 1
	 * inValue = 1.000016 => outValue = 1.00002 (round)
	 */
 	public static final String precisionDoubleToString(Double value) {
 		String response = "";
		try {
			// A null value makes format throw IllegalArgumentException, which the catch below does
			// not handle.
			String spreadSheetValue = DECIMAL_FORMAT.format(value);
			// Parsing back gives a Long or Double, so toString prints 1 for 1.0 and 1.00002 for
			// 1.000016.
			response = DECIMAL_FORMAT.parse(spreadSheetValue).toString();
		} catch (ParseException e) {
			// If the formatted text cannot be parsed, the plain String.valueOf form is returned.
			response = String.valueOf(value);
		}
		return response;
	}
 	
 	/**
 	 * Format {@link Double} to {@link String} without '.0' at the end of string
 	 * 
 	 * Examples
 	 * inValue = 1 => outValue = 1
 	 * inValue = 1.0 => outValue = 1
 	 * inValue = 1.11 => outValue = 1.11
 	 */
 	public static final String doubleToStringWithoutTrailingZero(Double value) {
 		// A null value gives "null"; large or tiny values may come out in exponent form, such as
 		// 1.0E10, which is left as it is.
 		String response = String.valueOf(value);
 		if (response.endsWith(".0")) {
 			response = response.substring(0, response.length() - 2);
 		}
		return response;
 	}
 	
 	/**
 	 * Convert regular java values to List of Wrapper.
 	 * For example, List of Double is converted to List of Wrapper(Double).
 	 * 
 	 * @return List of Wrapper<T>
 	 */
 	public static <T> List<Wrapper<T>> convertToWrapperList(List<T> input) {
 		// Each element is wrapped separately; the result is a new list the same size and order as
 		// the input.
 		return input.stream()
 					.map(Wrapper<T>::new)
 					.collect(Collectors.toList());
 	}
 	
 	/**
 	 * Conversely, convert Wrapper class elements into regular values 
 	 * @return List of T
 	 */
 	public static <T> List<T> convertFromWrapperList(List<Wrapper<T>> input) {
 		return input.stream()
 					.map(Wrapper<T>::getValue)
 					.collect(Collectors.toList());
 	}
 	
}
