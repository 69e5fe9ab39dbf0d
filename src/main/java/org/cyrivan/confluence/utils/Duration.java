package org.cyrivan.confluence.utils;

/**
 * A span of time kept in minutes, written as weeks, days, hours and minutes, e.g. "2d 4h 30m"
 * (1w = 7d, 1d = 24h, 1h = 60m).
 */
public class Duration extends Number {

	static final long[] UNIT_MINUTES = { 7 * 24 * 60, 24 * 60, 60, 1 };
	static final String UNITS = "wdhm";

	private final long minutes;

	public Duration(long minutes) {
		this.minutes = minutes;
	}

	@Override
	public int intValue() {
		return (int) minutes;
	}

	@Override
	public long longValue() {
		return minutes;
	}

	@Override
	public float floatValue() {
		return minutes;
	}

	@Override
	public double doubleValue() {
		return minutes;
	}

	@Override
	public String toString() {
		if (minutes == 0) {
			return "0m";
		}
		StringBuilder text = new StringBuilder(minutes < 0 ? "-" : "");
		long rest = Math.abs(minutes);
		for (int i = 0; i < UNIT_MINUTES.length; i++) {
			if (rest >= UNIT_MINUTES[i]) {
				text.append(text.length() > 1 ? " " : "").append(rest / UNIT_MINUTES[i]).append(UNITS.charAt(i));
				rest %= UNIT_MINUTES[i];
			}
		}
		return text.toString();
	}
}
