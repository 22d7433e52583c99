package talderix.server.clock;

/**
 * A <code>TimeString</code> object is used to palce and retrieve information
 * to and from the header-bars displaying the time.
 */
public class TimeString {
	private Clock clock;

	/**
	 * Set up this object to use this <code>Clock</code> for its reference. 
	 */
	public TimeString(Clock clock){
		this.clock = clock;
	}

	public String getGameTime(){
		return getTimeString(clock.gameTimeNow(), clock.isFrozen());
	}
	
	public String getRealTime(){
		return getTimeString(clock.realTimeNow(), false);
	}

	/**
 	 * Number of seconds in each of the time units used to display the time.
	 */
	private static final long SECS_PER_MINUTE = 60;
	/**
	 * 3600 = 60 * 60.
	 */
	private static final long SECS_PER_HOUR = 3600;
	/**
	 * 86400 = 24 * 3600.
	 */
	private static final long SECS_PER_DAY = 86400;
	/**
	 * 365 days, with no leap years: 365 * 86400.
	 */
	private static final long SECS_PER_YEAR = 31536000;
	
	public static String getBasicTimeUnit(){
		return "s";
	}

	/**
	 * Example: 90061 seconds gives 0y1d1h1m1s. The time is rounded to whole seconds first, so
	 * 59.6 shows as 0y0d0h1m0s.
	 */
	public static String getTimeString(double totalSeconds, boolean frozen){
		totalSeconds = Math.round(totalSeconds);
		// This way of calculation the time is nothing creative. It just simulates the way time
		// is usually dealt with.
		long years = Math.round(Math.floor(totalSeconds / SECS_PER_YEAR));
		// The time that remains when all years are subtracted
		double remainsAfterYears = totalSeconds - years * SECS_PER_YEAR;
		long days = Math.round(Math.floor(remainsAfterYears / SECS_PER_DAY));
		double remainsAfterDays = remainsAfterYears - days * SECS_PER_DAY;
		long hours = Math.round(Math.floor(remainsAfterDays / SECS_PER_HOUR));
		double remainsAfterHours = remainsAfterDays - hours * SECS_PER_HOUR;
		long minutes = Math.round(Math.floor(remainsAfterHours / SECS_PER_MINUTE));
		double remainsAfterMinutes = remainsAfterHours - minutes * SECS_PER_MINUTE;
		long seconds = Math.round(remainsAfterMinutes);
		// The unary plus before days is harmless: the int is still appended as text.
		return "" + years + "y" +
			   + days + "d"
			   + hours + "h"
			   + minutes + "m"
			   + seconds + "s"
			   + (frozen ? " (paused)" : "");
	}
}
