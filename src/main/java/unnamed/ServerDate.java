package unnamed;

/**
 * A server date and time, read from the wire as seven ints
 * (year, month, day, hour, minute, second, millis). A day of 0 means "no date".
 */
public class ServerDate {

	private final int year;
	private final int month;
	private final int day;
	private final int hour;
	private final int minute;
	private final int second;
	private final int millis;

	public ServerDate(int year, int month, int day, int hour, int minute, int second, int millis) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.millis = millis;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}
}
