/*
 * Tests the texts of prompt values: how TypedValue, RangeItem and ListNode write them, and how
 * values that SwingPromptDialog applies to URLRenderData are read back and parsed again. The
 * read-back goes through ReportScrollPane's private loadPromptValues. Other tests check how panels
 * from WindowUtil.createPrompt and the DateWindow calendar treat preset values. Private fields and
 * methods are reached by reflection, and anything that builds Swing components runs on the event
 * thread.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Time;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

class SwingPromptDialogTest {

    /**
     * The discrete flag is always set to the inverse of range.
     */
    private static PromptData prompt( String name, int type, boolean range, boolean multiple ) {
        PromptData p = new PromptData( false );
        p.name = name;
        p.type = type;
        p.discrete = !range;
        p.range = range;
        p.multipleAllowed = multiple;
        return p;
    }

    /** The values the dialog applies come back through ReportScrollPane as the same values. */
    @Test
    void appliedValuesAreReadBackByTheScrollPane() throws Exception {
        PromptData name = prompt( "Name", PromptData.STRING, false, false );
        // Doubled single quotes stand for one quote inside a string value, as valueTextOfEachType
        // shows for it's.
        name.chosenValue = name.createValue( "'O''Neil'", "" );
        PromptData day = prompt( "Day", PromptData.DATE, false, false );
        day.chosenValue = day.createValue( "Date(2024,3,5)", "" );
        PromptData amount = prompt( "Amount", PromptData.NUMBER, true, false );
        // valueTextOfEachType shows that an underscore beside "to" marks an excluded bound, so
        // "to_" keeps 1.0 and excludes 5.0.
        amount.chosenValue = amount.createValue( "1.0 to_ 5.0", "" );
        PromptData regions = prompt( "Regions", PromptData.STRING, false, true );
        // A list of two string values. The comma inside b,c must stay within its quoted element,
        // as the expected ['a','b,c'] shows.
        regions.chosenValue = new ListNode( new Vector( Arrays.asList( regions.createValue( "a", "" ), regions.createValue( "b,c", "" ) ) ), "", PromptData.STRING );
        // No chosen value is set here, so values[4] is null and its expected text is empty.
        PromptData none = prompt( "None", PromptData.NUMBER, false, false );
        PromptData[] prompts = { name, day, amount, regions, none };
        String[] expected = { "'O''Neil'", "Date(2024,3,5)", "1.0 to_ 5.0", "['a','b,c']", "" };

        URLRenderData renderData = new URLRenderData( "http://127.0.0.1:1/report?init=1" );
        PromptValue[] values = new PromptValue[prompts.length];
        for( int i = 0; i < prompts.length; i++ ) {
            values[i] = prompts[i].chosenValue;
        }
        SwingPromptDialog.applyValues( renderData, values );

        ReportScrollPane pane = new ReportScrollPane( null );
        Field data = ReportScrollPane.class.getDeclaredField( "renderData" );
        data.setAccessible( true );
        data.set( pane, renderData );
        Method load = ReportScrollPane.class.getDeclaredMethod( "loadPromptValues" );
        load.setAccessible( true );
        // Fills promptValues from renderData. The loop below reads that map by prompt index as a
        // string, 0 to 4.
        load.invoke( pane );
        Field known = ReportScrollPane.class.getDeclaredField( "promptValues" );
        known.setAccessible( true );
        Map read = (Map)known.get( pane );

        for( int i = 0; i < prompts.length; i++ ) {
            String text = (String)read.get( String.valueOf( i ) );
            assertEquals( expected[i], text );
            // parsed back the way promptForValues presets the dialog
            PromptData back = prompt( prompts[i].name, prompts[i].type, prompts[i].range, prompts[i].multipleAllowed );
            // List texts start with [ and are parsed by parsePrompts without that bracket; any
            // other text goes through createValue.
            if( text.startsWith( "[" ) ) {
                ViewerUtils.parsePrompts( text.substring( 1 ), back );
            } else {
                back.chosenValue = back.createValue( text, null );
            }
            assertEquals( expected[i], back.chosenValue.getValueText() );
        }
    }

    @Test
    void valueTextOfEachType() {
        Calendar date = Calendar.getInstance();
        date.clear();
        // Calendar months count from zero, so MARCH gives month 3 in the value text
        // Date(2024,3,5).
        date.set( 2024, Calendar.MARCH, 5, 13, 4, 5 );
        TypedValue one = new TypedValue( Double.valueOf( 1 ), "", PromptData.NUMBER );
        TypedValue five = new TypedValue( Double.valueOf( 5 ), "", PromptData.NUMBER );
        assertEquals( "12.0", new TypedValue( Double.valueOf( 12 ), "", PromptData.CURRENCY ).getValueText() );
        assertEquals( "true", new TypedValue( Boolean.TRUE, "", PromptData.BOOLEAN ).getValueText() );
        assertEquals( "'it''s'", new TypedValue( "it's", "", PromptData.STRING ).getValueText() );
        // A null string still writes as two quotes, while a null number writes as nothing.
        assertEquals( "''", new TypedValue( null, "", PromptData.STRING ).getValueText() );
        assertEquals( "", new TypedValue( null, "", PromptData.NUMBER ).getValueText() );
        assertEquals( "Date(2024,3,5)", new TypedValue( date, "", PromptData.DATE ).getValueText() );
        assertEquals( "Time(13,4,5)", new TypedValue( new Time( 13, 4, 5 ), "", PromptData.TIME ).getValueText() );
        assertEquals( "DateTime(2024,3,5,13,4,5)", new TypedValue( date, "", PromptData.DATETIME ).getValueText() );
        assertEquals( "1.0 to 5.0", new RangeItem( one, five, true, true, PromptData.NUMBER ).getValueText() );
        assertEquals( "1.0 _to_ 5.0", new RangeItem( one, five, false, false, PromptData.NUMBER ).getValueText() );
        // A null entry in a list leaves an empty slot between its commas.
        assertEquals( "[1.0,,5.0]", new ListNode( new Vector( Arrays.asList( one, null, five ) ), "", PromptData.NUMBER ).getValueText() );
        assertEquals( "[]", new ListNode( new Vector(), "", PromptData.NUMBER ).getValueText() );
    }

    /** A number range preset with the open lower bound '<' is taken by the range panel as "up to its end". */
    @Test
    void openLowerBoundRangeIsAccepted() throws Exception {
        PromptData amount = prompt( "Amount", PromptData.NUMBER, true, false );
        amount.allowNull = true;
        amount.label = "";
        // The '<' lower bound is kept as written, while the upper bound 100 comes back as the
        // number 100.0.
        amount.chosenValue = amount.createValue( "'<' to 100", null );
        PromptComponent[] panel = new PromptComponent[1];
        EventQueue.invokeAndWait( () -> panel[0] = WindowUtil.createPrompt( new JDialog(), amount ) );
        // A null from validateInput means the panel accepted the preset.
        assertEquals( null, panel[0].validateInput() );
        assertEquals( "'<' to 100.0", amount.chosenValue.getValueText() );
    }

    /** A time chosen by a custom prompt editor is checked against the prompt's limits as a time. */
    @Test
    void customEditorTimeIsCheckedAgainstTheLimits() {
        PromptData at = prompt( "At", PromptData.TIME, false, false );
        at.minValue = at.createValue( "Time(8,0,0)", "" );
        // setChosenValues takes the java.sql.Time directly. The value must then pass the 8:00
        // minimum as a time and write as Time(9,30,0).
        at.setChosenValues( new Time( 9, 30, 0 ) );
        assertEquals( true, at.isValueValid( at.chosenValue ) );
        assertEquals( "Time(9,30,0)", at.chosenValue.getValueText() );
    }

    /** A date range offered with an excluded start opens the date range panel with the start moved one day in. */
    @Test
    void dateRangeWithExcludedStartIsOfferedInclusive() throws Exception {
        PromptData day = prompt( "Day", PromptData.DATE, true, false );
        day.allowNull = true;
        RangeItem offered = (RangeItem)day.createValue( "Date(2024,3,5) _to Date(2024,3,9)", "" );
        // The same RangeItem object is offered, so the assert below sees what the panel does to it
        // in place: the excluded 5th becomes an included 6th.
        day.defaultValues.add( offered );
        EventQueue.invokeAndWait( () -> WindowUtil.createPrompt( new JDialog(), day ) );
        assertEquals( "Date(2024,3,6) to Date(2024,3,9)", offered.getValueText() );
    }

    /** OK in the calendar chooser after moving to another month without clicking a day keeps the preselected day. */
    @Test
    void calendarOkAfterNextMonthKeepsTheSelectedDay() throws Exception {
        Calendar march5 = Calendar.getInstance();
        march5.clear();
        march5.set( 2024, Calendar.MARCH, 5 );
        Date[] selected = new Date[1];
        // invokeLater leaves the test thread free to look for the window. selected is filled only
        // once the lambda's getSelected call has returned.
        EventQueue.invokeLater( () -> selected[0] = new DateWindow( new JDialog(), 0, 0, march5.getTime(), true, false ).getSelected() );
        DateWindow window = null;
        // Polls up to 500 × 10 ms = 5 s for a showing DateWindow.
        for( int i = 0; i < 500 && window == null; i++ ) {
            Thread.sleep( 10 );
            for( Window w : Window.getWindows() ) {
                if( w instanceof DateWindow && w.isShowing() ) {
                    window = (DateWindow)w;
                }
            }
        }
        Field next = DateWindow.class.getDeclaredField( "nextButton" );
        next.setAccessible( true );
        JButton nextButton = (JButton)next.get( window );
        DateWindow shown = window;
        EventQueue.invokeAndWait( () -> {
            nextButton.doClick();
            nextButton.doClick();
            // Two clicks move two months ahead without choosing a day; then the root pane's enter
            // action confirms.
            shown.getRootPane().getActionMap().get( "enter" ).actionPerformed( new ActionEvent( shown, 0, "" ) );
        } );
        // Lets the queued events finish so that selected has been set before the assert.
        EventQueue.invokeAndWait( () -> {
        } );
        assertEquals( march5.getTime(), selected[0] );
    }
}
