package com.inet.viewer;

import java.text.DateFormat;
import java.text.NumberFormat;

/**
 * Abstract superclass for all of the possible values that you can select in a
 * report
 */
abstract class PromptValue {
    /**
     * Shared by all instances; java.text formats are not synchronized, so use them from one thread
     * at a time.
     */
    static final NumberFormat numberFormat = NumberFormat.getInstance();
    static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
    static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    private String description = "";
    private int kind;
    private boolean compact;
    /**
     * Constructs a prompt value
     * 
     * @param kind the data type.
     */
    public PromptValue(int kind) {
        this.kind = kind;
        // Only this constructor calls initialize; it runs before the subclass's field
        // initializers.
        initialize();
        configureFormats();
    }
    /**
     * Constructs a prompt value
     * 
     * @param description a short text summary of the value.
     * @param kind the data type.
     */
    public PromptValue(String description, int kind) {
        this.description = description;
        this.kind = kind;
        configureFormats();
    }
    /**
     * Runs on every construction; with 99 digits allowed, numbers are not cut to the default 3
     * fraction digits.
     */
    private static void configureFormats() {
        numberFormat.setMaximumFractionDigits(99);
        numberFormat.setMaximumIntegerDigits(99);
    }
    abstract String getLabel();
    static String labelOf(PromptValue value) {
        // A missing value shows the localized "none" text.
        if (value == null) {
            return Messages.getString("prompt.none");
        } else {
            return value.getLabel();
        }
    }
    /**
     * Get a plain textual representation of the value.
     */
    public abstract String getValueText();
    /**
     * Get the typed object value.
     */
    public abstract Object getValue();
    /**
     * Initializes the value; called by the constructor that takes only the type.
     */
    abstract void initialize();
    /**
     * Returns the object's textual representation.
     */
    public String toString() {
        // Example: label "5", description "Five" gives "5 - Five"; compact gives "Five"; a null or
        // empty description gives "5".
        String first = getLabel();
        String second = "";
        if (getDescription() != null && getDescription().length() > 0) {
            if (!isCompact())
                second = first + " - ";
            return second + getDescription();
        }
        return first;
    }
    /**
     * Get the description
     * 
     * @return String
     */
    public final String getDescription() {
        return description;
    }
    /**
     * Set the description
     * 
     * @param description String
     */
    public final void setDescription(String description) {
        this.description = description;
    }
    /**
     * Get the type kind.
     * 
     * @return int
     */
    public final int getKind() {
        return kind;
    }
    /**
     * Get the compact flag
     * 
     * @return boolean
     */
    public final boolean isCompact() {
        return compact;
    }
    /**
     * Set the compact flag
     * 
     * @param compact boolean
     */
    public final void setCompact(boolean compact) {
        this.compact = compact;
    }
    /**
     * Get the raw (unformatted) value.
     * 
     * @return the raw value.
     */
    public abstract Object getRawValue();
}
