package com.inet.viewer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * This class contains static methods for date prompt ranges.
 * 
 */
public final class DateRanges {

    /**
     * Ensures that, if formatting a date, the year will have four digits. This
     * has to do with the way two-digit years are parsed.
     * 
     * @param formatter formatter
     */
    static void ensureFourDigitYear( DateFormat formatter ) {
        if( !( formatter instanceof SimpleDateFormat ) ) {
            return;
        }
        String s = ( (SimpleDateFormat)formatter ).toPattern();
        if( s.indexOf( "yyyy" ) != -1 ) { //$NON-NLS-1$
            return;
        }
        int i = s.indexOf( "yy" ); //$NON-NLS-1$
        if( i == -1 ) {
            return;
        }

        // Inserting "yy" before the first "yy" turns "M/d/yy" into "M/d/yyyy". Formatters other
        // than SimpleDateFormat and patterns without "yy" stay unchanged.
        s = s.substring( 0, i ) + "yy" + s.substring( i ); //$NON-NLS-1$
        ( (SimpleDateFormat)formatter ).applyPattern( s );
    }

    /**
     * Returns an array showing the number of weeks in a year. This array should be suitable for the
     * UI for prompting a user for a week.
     * 
     * @param year gets the number of weeks in the year
     * @return the number of weeks in the year.
     */
    static Integer[] getWeeksInYear( int year ) {

        Calendar cal = Calendar.getInstance();

        // Other fields keep the current date. getActualMaximum then gives 52 or 53, depending on
        // the year and the locale's week rules.
        cal.set( Calendar.YEAR, year );

        Integer[] weeks = new Integer[cal.getActualMaximum( Calendar.WEEK_OF_YEAR )];
        for( int i = 0; i < weeks.length; i++ ) {
            weeks[i] = new Integer( i + 1 );
        }
        return weeks;
    }

    /**
     * Returns today's year and the recent few years. This array should be suitable for the UI for
     * prompting a user for a year.
     * 
     * @param numRecentYears the number of recent years to show
     * @return the most recent years
     */
    static Integer[] getRecentYears( int numRecentYears ) {
        // Newest first: in year Y with 3 requested, the result is Y, Y-1, Y-2. Zero gives an empty
        // array.
        Integer[] years = new Integer[numRecentYears];
        int thisYear = Calendar.getInstance().get( Calendar.YEAR );
        for( int i = 0; i < years.length; i++ ) {
            years[i] = new Integer( thisYear - i );
        }
        return years;
    }

    /**
     * Create a date range prompt for ThisYear, LastYear, ThisMonth, LastMonth etc.
     * 
     * @param type the type
     * @return the list of ranges
     */
    static Vector getDateRangePrompts( int type ) {
        Calendar cal = Calendar.getInstance();

        Vector defaultList = null;

        // This snapshot of now lets each block restart from the same instant, so earlier set and
        // add calls do not shift later ranges.
        long restTime = cal.getTimeInMillis();

        int atYearxxx = cal.get( Calendar.DAY_OF_YEAR );
        //------------------------Year to date---------------------------//
        // Calendar is already having the current today.
        resetTimeOfDay( cal );
        Date todayDate = cal.getTime();

        // Now, setting the year day to 1 to have 'January 1st'
        cal.set( Calendar.DAY_OF_YEAR, 1 );
        // Get the date for the start of this year
        Date yearAgoDate = cal.getTime();

        defaultList = new Vector();
        defaultList.add( createDateRange( Messages.getString( "prompt.YearToDate" ), yearAgoDate, todayDate, type ) ); //$NON-NLS-1$
        //---------------------------------This year-----------------------------------//
        cal.set( Calendar.DAY_OF_YEAR, cal.getActualMaximum( Calendar.DAY_OF_YEAR ) );

        Date thisYearEndDate = cal.getTime();
        defaultList.add( createDateRange( Messages.getString( "prompt.ThisYear" ), yearAgoDate, thisYearEndDate, type ) ); //$NON-NLS-1$

        //---------------------------------Last year-----------------------------------//
        cal.setTime( yearAgoDate );
        // From 1 January, minus one year and then that year's last day gives 31 December of the
        // previous year. getActualMaximum handles 365 or 366 days.
        cal.add( Calendar.YEAR, -1 );
        Date lastYear = cal.getTime();
        cal.set( Calendar.DAY_OF_YEAR, cal.getActualMaximum( Calendar.DAY_OF_YEAR ) );

        Date lastYearEndDate = cal.getTime();
        defaultList.add( createDateRange( Messages.getString( "prompt.LastYear" ), lastYear, lastYearEndDate, type ) ); //$NON-NLS-1$
        //--------------------------------This month-----------------------------------//

        cal.setTimeInMillis( restTime );
        resetTimeOfDay( cal );
        cal.set( Calendar.DAY_OF_YEAR, atYearxxx );
        cal.set( Calendar.DAY_OF_MONTH, 1 );

        Date thisMonthDate = cal.getTime();
        // Last day of the month, e.g. 29 in a leap-year February.
        cal.set( Calendar.DAY_OF_MONTH, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );

        // Get the last date of the month
        Date thisMonthEndDate = cal.getTime();
        defaultList.add( createDateRange( Messages.getString( "prompt.ThisMonth" ), thisMonthDate, thisMonthEndDate, type ) ); //$NON-NLS-1$

        //--------------------------------Last month-----------------------------------//
        cal.setTime( thisMonthDate );
        // thisMonthDate is day 1, so subtracting a month never clamps. 1 March becomes 1 February,
        // and then the day is set to that month's maximum.
        cal.add( Calendar.MONTH, -1 );

        Date lastMonth = cal.getTime();
        cal.set( Calendar.DAY_OF_MONTH, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );

        // Get the last date of the last month
        Date lastMonthEndDate = cal.getTime();
        defaultList.add( createDateRange( Messages.getString( "prompt.LastMonth" ), lastMonth, lastMonthEndDate, type ) ); //$NON-NLS-1$

        // Setting DAY_OF_WEEK keeps the current week, so the start is the locale's first day of
        // this week, which can be before today. Using add rather than roll lets start plus 6 days
        // cross a month or year end.
        cal.setTimeInMillis( restTime );

        //--------------------------------This week-----------------------------------//
        resetTimeOfDay( cal );
        // Get the first day of week for current locale
        cal.set( Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() );
        // Get the first day of week
        Date thisWeekStartDate = cal.getTime();
        // Get first day plus six days == end of the week
        cal.add( Calendar.DAY_OF_YEAR, 6 );
        // Get the last day of the week
        Date toDate = cal.getTime();
        defaultList.add( createDateRange( Messages.getString( "prompt.ThisWeek" ), thisWeekStartDate, toDate, type ) ); //$NON-NLS-1$
        //--------------------------------Last week-----------------------------------//

        cal.setTime( thisWeekStartDate );
        // Start of the previous week, 7 days before this week's start.
        cal.add( Calendar.WEEK_OF_YEAR, -1 );

        // Start date of the last week
        Date lastWeekStartDate = cal.getTime();
        // End date of the last week
        cal.add( Calendar.DAY_OF_YEAR, 6 );
        Date lastWeekEndDate = cal.getTime();

        defaultList.add( createDateRange( Messages.getString( "prompt.LastWeek" ), lastWeekStartDate, lastWeekEndDate, type ) ); //$NON-NLS-1$
        cal.setTimeInMillis( restTime );

        return defaultList;
    }

    /**
     * Returns a range prompt value with the given date range and label.
     * 
     * @param label the label, or null
     * @param start the start date
     * @param end the end date
     * @param type the type
     * @return the date range
     */
    static RangeItem createDateRange( String label, Date start, Date end, int type ) {
        // Both ends are inclusive, so the end instant, midnight of the last day, is part of the
        // range. Each end gets its own Calendar, so the ranges share no mutable state.
        RangeItem range = new RangeItem( type );

        if( label != null ) {
            range.setDescription( label );
        }
        range.setEndInclusive( true );
        range.setStartInclusive( true );
        range.setCompact( true );
        Calendar startCal = Calendar.getInstance();
        startCal.setTime( start );
        Calendar endCal = Calendar.getInstance();
        endCal.setTime( end );
        range.setStart( new TypedValue( startCal, null, type ) );
        range.setEnd( new TypedValue( endCal, null, type ) );
        return range;
    }

    /**
     * Set the hour of day, minute, second, millisecond to 0.
     * 
     * @param cal the calendar
     */
    static void resetTimeOfDay( Calendar cal ) {
        // HOUR_OF_DAY rather than HOUR, so afternoon times reach 00:00 too. HOUR would leave AM_PM
        // at PM.
        cal.set( Calendar.HOUR_OF_DAY, 0 );
        cal.set( Calendar.MINUTE, 0 );
        cal.set( Calendar.SECOND, 0 );
        cal.set( Calendar.MILLISECOND, 0 );
    }
}
