package org.cyrivan.confluence.utils;

import com.atlassian.renderer.v2.macro.MacroException;

import java.math.BigDecimal;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MathUtils {

	private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
	private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+\\.\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	private static final Pattern DURATION = Pattern.compile("(\\d+\\s*[wdhm]\\s*)+");
	private static final Pattern DURATION_PART = Pattern.compile("(\\d+)\\s*([wdhm])");

	/**
	 * "12" gives an Integer (a Double past the int range), "1.5" a Double, "2d 4h 30m" a Duration;
	 * anything else, null or blank gives null.
	 */
	public static Number parseNumber(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		if (INTEGER.matcher(text).matches()) {
			double value = Double.parseDouble(text);
			return (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) ? (Number) (int) value : (Number) value;
		}
		if (DECIMAL.matcher(text).matches()) {
			return Double.valueOf(text);
		}
		if (DURATION.matcher(text).matches()) {
			long minutes = 0;
			Matcher part = DURATION_PART.matcher(text);
			while (part.find()) {
				minutes += Long.parseLong(part.group(1)) * Duration.UNIT_MINUTES[Duration.UNITS.indexOf(part.group(2))];
			}
			return new Duration(minutes);
		}
		return null;
	}

	/**
	 * sum, average (avg), min, max and count, by name in any case. A Duration among the values
	 * makes the result a Duration; integers only give an Integer, except for the average.
	 */
	public static Number doCalculation(String functionName, List<Number> values) throws MacroException {
		String function = (functionName == null) ? "" : functionName.trim().toLowerCase();
		if (function.equals("count")) {
			return values.size();
		}
		DoubleSummaryStatistics statistics = values.stream().mapToDouble(Number::doubleValue).summaryStatistics();
		boolean duration = values.stream().anyMatch(v -> v instanceof Duration);
		boolean integer = values.stream().allMatch(v -> v instanceof Integer || v instanceof Long || v instanceof Duration);
		double result;
		switch (function) {
			case "sum":
				result = statistics.getSum();
				break;
			case "average":
			case "avg":
				result = statistics.getAverage();
				integer = false;
				break;
			case "min":
				result = statistics.getMin();
				break;
			case "max":
				result = statistics.getMax();
				break;
			default:
				throw new MacroException("Unknown function \"" + functionName + "\": use sum, average, min, max or count");
		}
		if (duration) {
			return new Duration(Math.round(result));
		}
		return integer ? (Number) (int) result : (Number) result;
	}

	/**
	 * Whole doubles lose their ".0" (3.0 gives "3"); a null number gives "".
	 */
	public static String toString(Number number) {
		if (number instanceof Double || number instanceof Float) {
			double value = number.doubleValue();
			return Double.isFinite(value) ? BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() : String.valueOf(value);
		}
		return (number != null) ? number.toString() : "";
	}
}
