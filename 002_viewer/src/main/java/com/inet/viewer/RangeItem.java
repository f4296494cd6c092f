package com.inet.viewer;

public final class RangeItem extends PromptValue {

	private Range range;

	RangeItem(final int type) {
		super(type);
		// Starts with null bounds, both exclusive. initialize then replaces them with empty values
		// of this item's kind.
		range = new Range(null, null, false, false);
		initialize();
	}

	RangeItem(final TypedValue start, final TypedValue end, final boolean startInclusive, final boolean endInclusive, final int type) {
		super("", type);
		range = new Range(start, end, startInclusive, endInclusive);
	}

	/**
	 * Constructs a new range item
	 */
	public RangeItem(final Range range, final int type) {
		// The range is shared, not copied, so the setters below change it for every holder.
		super("", type);

		this.range = range;
	}

	/**
	 * Returns true if the end value of the range is inclusive otherwise false.
	 */
	public boolean isEndInclusive() {
		return range.isIncludeEnd();
	}

	/**
	 * Sets inclusive to true if the end value of the range should be inclusive otherwise false.
	 */
	public void setEndInclusive(final boolean inclusive) {
		range.setIncludeEnd(inclusive);
	}

	/**
	 * Returns true if the start value of the range is inclusive otherwise false.
	 */
	public boolean isStartInclusive() {
		return range.isIncludeStart();
	}

	/**
	 * Sets inclusive to true if the start value of the range should be inclusive otherwise false.
	 */
	public void setStartInclusive(final boolean inclusive) {
		range.setIncludeStart(inclusive);
	}

	/**
	 * Returns the end value of the range.
	 */
	public TypedValue getEnd() {
		return (TypedValue)range.getEnd();
	}

	/**
	 * Sets the end value of the range.
	 */
	public void setEnd(final TypedValue end) {
		range.setEnd(end);
	}

	/**
	 * Returns the start value of the range.
	 */
	public TypedValue getStart() {
		return (TypedValue)range.getStart();
	}

	/**
	 * Sets the start value of the range.
	 */
	public void setStart(final TypedValue start) {
		range.setStart(start);
	}

	final void initialize() {
		if (range != null) {
			range.setStart(new TypedValue(getKind()));
			range.setEnd(new TypedValue(getKind()));
		}
	}

	/**
	 * Returns a RangeItem
	 */
	public Object getValue() {
		return this;
	}

	/**
	 * Returns a Sting displaying the Range of the RangeItem e.g. 'A to_ C' (the '_' marks a excluded value)
	 */
	final String getLabel() {
		// Start A and end C, with the start inclusive and the end exclusive, give "A to_ C".
		String str = range.getStart().toString();
		str += " ";

		if (!isStartInclusive()) {
			str += "_";
		}
		str += "to";
		if (!isEndInclusive()) {
			str += "_";
		}
		str += " ";
		str += range.getEnd().toString();

		return str;
	}

	/**
	 * Returns the value of this RangeITem as a String. e.g. "A to_ C" (the '_' marks a excluded value)
	 */
	public String getValueText() {
		// Returns empty text only when both bounds lack a value. A single missing bound is still
		// printed.
		if (getStart().getValue() == null && getEnd().getValue() == null) {
			return "";
		}

		return getStart().getValueText() + " " + ((isStartInclusive() ? "" : "_") + "to") + (isEndInclusive() ? "" : "_") + " " + getEnd().getValueText();
	}

	/**
	 * Returns this RangeItem
	 */
	public Object getRawValue() {
		// The item itself stands as its value, so callers receive the whole range.
		return this;
	}

	/**
	 * Returns true if the compared Object is equal to this RangeItem
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof RangeItem)) {
			return false;
		}

		RangeItem other = (RangeItem)obj;

		// Compares inclusiveness, bounds, description and the compact flag. Both items need
		// non-null start and end.
		return other.isEndInclusive() == isEndInclusive() && other.isStartInclusive() == isStartInclusive() && other.getEnd().equals(getEnd()) && other.getStart().equals(getStart()) && other.getDescription().equals(getDescription()) && other.isCompact() == isCompact();
	}

}
