package com.inet.viewer;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * A TypedValue is a PromptValue with a known class of values.
 * 
 */
final class TypedValue extends PromptValue {

	/**
	 * The value object. This can be a Double, a Boolean, a Calendar, a Time, a String or null.
	 */
	private Object value;

	/**
	 * Creates an instance of TypedValue.
	 */
	public TypedValue(int type) {
		super(type);
	}

	/**
	 * @param description a description for this TypedValue
	 * @param type the type of this TypedValue
	 */
	public TypedValue(Object value, String description, int type) {
		super(description, type);
		this.value = value;
	}

	/**
	 * Creates an instance of TypedValue from a String. The String is parsed depending on the specified type.
	 * 
	 * @param stringValue the value to parse
	 * @param type the type of value this TypedValue represents
	 * @throws Exception if the parameter cannot be parsed
	 */
	TypedValue(int type, String stringValue) throws Exception {
		super("", type); //$NON-NLS-1$
		parseValue(stringValue);
	}

	/**
	 * Returns the value. This can be a Double, a Boolean, a Calendar, a Time, a String or null.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 *
	 * The value can be a Double, a Boolean, a Calendar, a Time, a String or null.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Looks at the type of this TypedValue and assigns an initial value accordingly.
	 */
	final void initialize() {
		Calendar now = Calendar.getInstance();
		// The kind is used unmasked here, unlike getLabel().
		switch (getKind()) {
			case 6: // number
			case 7: // number
				value = new Double(0);
				break;

			case 8: // boolean
				value = new Boolean(false);
				break;

			case 9: // date
			case 15: // date-time
				value = now;
				break;

			case 10: // time
				// A time keeps only the time of day: the date part becomes 1 January 1970 in the
				// default time zone and milliseconds are cleared.
				now.set(Calendar.YEAR, 1970);
				now.set(Calendar.MONTH, Calendar.JANUARY);
				now.set(Calendar.DAY_OF_MONTH, 1);
				now.set(Calendar.MILLISECOND, 0);
				value = new Time(now.getTime().getTime());
				break;

			case 11: // string
				value = "";
				break;

			// Binary leaves the current value untouched.
			case 14: // binary
				break;
		}
	}

	/**
	 * Parses the given String and stores the parsed value as the value of this instance.
	 *
	 * @param stringValue the value to set
	 * @throws Exception if the String can't be parsed
	 */
	private void parseValue(String stringValue) throws Exception {
		// Null or empty input yields a null value, except for strings, where an empty string is
		// kept.
		if (getKind() != 11 && (stringValue == null || stringValue.length() == 0)) {
			value = null;
		} else {
			// Set before parsing in every branch so the error message can name the expected type;
			// an unknown kind leaves it empty.
			String description = ""; //$NON-NLS-1$
			try {
				switch (getKind()) {
					case 6: // number
					case 7: // number
						description = Messages.getString("prompt.type_number");
						value = new Double(numberFormat.parse(stringValue).doubleValue());
						break;

					case 8: // boolean
						description = Messages.getString("prompt.type_boolean");
						// Never fails: only "true", ignoring case, gives true.
						value = new Boolean(stringValue);
						break;

					case 9: // date
						description = Messages.getString("prompt.type_date");
						Calendar now = Calendar.getInstance();
						Date date = (Date)dateFormat.parseObject(stringValue);
						now.setTime(date);
						setValue(now);
						break;

					case 10: // time
						description = Messages.getString("prompt.type_time");
						date = (Date)timeFormat.parseObject(stringValue);
						setValue(new Time(date.getTime()));
						break;

					case 15: // date-time
						description = Messages.getString("prompt.type_datetime");
						now = Calendar.getInstance();
						date = (Date)dateTimeFormat.parseObject(stringValue);
						now.setTime(date);
						setValue(now);
						break;

					case 14: // binary
						description = Messages.getString("prompt.type_binary");
						break;

					case 11: // string
						description = Messages.getString("prompt.type_string");
						value = stringValue;
						break;
				}
			} catch (Exception e) {
				// Any failure, including a wrong result type from a format, is reported as a
				// ViewerException with the original as cause.
				throw new ViewerException(Messages.getString("prompt.invalid_value") + ". "
						+ Messages.getMessage("prompt.expected_type", description), e);
			}
		}
	}

	public String getLabel() {
		if (getValue() == null) {
			return "";
		}
		// The remainder by 128 drops any bits above the kind, so e.g. 134 is formatted like 6.
		switch (getKind() % 128) {
			case 6: // number
			case 7: // number
				return numberFormat.format(getValue());

			case 9: // date
				return dateFormat.format(((Calendar)getValue()).getTime());

			case 10: // time
				return timeFormat.format(getValue());

			case 15: // date-time
				return dateTimeFormat.format(((Calendar)getValue()).getTime());
		}
		// Boolean, string, binary and unknown kinds fall back to toString().
		return value.toString();
	}

	public String getValueText() {
		if (getValue() == null) {
			// A null string becomes an empty quoted literal; other null kinds become empty text.
			if (getKind() == 11) {
				return "''";
			}
			return "";
		}
		String sValue = "";
		switch (getKind()) {
			case 6: // number
			case 7: // number
				Double num = (Double)getValue();
				if (num.doubleValue() == Double.NEGATIVE_INFINITY) {
					// The open bounds, negative and positive infinity, are written as the quoted
					// markers '<' and '>' rather than as numbers.
					sValue = "'<'";
				} else if (num.doubleValue() == Double.POSITIVE_INFINITY) {
					sValue = "'>'";
				} else {
					sValue = num.toString();
				}
				break;

			case 8: // boolean
				Boolean b = (Boolean)getValue();
				sValue = b.toString();
				break;

			case 11: // string
				String str = getLabel();
				// Quotes are doubled inside the literal, e.g. O'Neil becomes 'O''Neil'.
				str = str.replaceAll("'", "''");
				sValue = "'" + str + "'";
				break;

			case 9: // date
				Calendar cal = (Calendar)getValue();
				Date date = cal.getTime();
				// getYear() counts from 1900 and getMonth() from 0, so the text has a full year
				// and a 1-based month.
				sValue = "Date(" + (date.getYear() + 1900) + "," + (date.getMonth() + 1) + "," + date.getDate() + ")";
				break;

			case 10: // time
				Time time = (Time)getValue();
				sValue = "Time(" + time.getHours() + "," + time.getMinutes() + "," + time.getSeconds() + ")";
				break;

			case 15: // date-time
				cal = (Calendar)getValue();
				date = cal.getTime();
				sValue = "DateTime(" + (date.getYear() + 1900) + "," + (date.getMonth() + 1) + "," + date.getDate()
						+ "," + date.getHours() + "," + date.getMinutes() + "," + date.getSeconds() + ")";
				break;
			case 14: // binary
				return String.valueOf(value);
		}
		return sValue;
	}

	/**
	 * Returns a database-representation of the value. Calendar-values are returned as Date or Timestamp
	 * objects depending on the type of this TypedValue.
	 *
	 * @return the value
	 */
	public Object getRawValue() {
		// Null passes through for every kind.
		if (value == null) {
			return value;
		}
		switch (getKind()) {
			case 9: // date
				// Date kinds yield a java.util.Date, date-time kinds a Timestamp; all others
				// return the stored object.
				return ((Calendar)value).getTime();
			case 15: // date-time
				return new Timestamp(((Calendar)value).getTime().getTime());
		}
		return value;
	}

	/**
	 * Compares value and description only; the kind is not part of equality.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof TypedValue)) {
			return false;
		}
		TypedValue pe = (TypedValue)obj;
		boolean valueEq = false;
		boolean labelEq = false;
		if (pe.value == null) {
			valueEq = value == null;
		} else {
			valueEq = pe.value.equals(value);
		}
		if (pe.getDescription() == null) {
			labelEq = getDescription() == null;
		} else {
			labelEq = pe.getDescription().equals(getDescription());
		}

		if (valueEq && labelEq) {
			return true;
		}
		return false;
	}

}
