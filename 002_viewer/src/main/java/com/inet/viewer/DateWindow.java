/*
 * Shows an undecorated modal popup at a given screen point where the user picks a calendar day, a
 * time of day, or both, and then returns the choice through getSelected. The constructor builds
 * the whole interface and shows it, so it normally returns only after a day click, OK, Enter,
 * Escape, the close box or the today/now label has hidden the popup. Date mode lays out a six-week
 * grid whose 42 cells map one-to-one onto the dayDates array that refresh fills; the arrows, month
 * combo and year field only move currentDate and call refresh again. Each closing path leaves
 * selectedIndex either pointing into dayDates or at -1, and getSelected turns that into a result
 * or null. The static compare helpers compare dates at day level by clearing calendar fields on
 * both sides before subtracting milliseconds.
 */
package com.inet.viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;

/**
 * This class implements a DateWindow for selecting a date/time.
 */
public class DateWindow extends JDialog {

    /**
     * Window title
     */
    private JPanel titleBar = new JPanel();

    /**
     * Closelabel
     */
    private JPanel closeButton;

    /**
     * Array of all daynumbers
     */
    private JLabel[] dayCells = new JLabel[42];

    /**
     * Array of weekdays Mo,Tu...
     */
    private JLabel[] weekdayLabels = new JLabel[7];

    /**
     * backward button
     */
    private JButton prevButton = new JButton("<");

    /**
     * forward button
     */
    private JButton nextButton = new JButton(">");

    /**
     * OK button
     */
    private JButton okButton = new JButton(Messages.getString("ok"));

    /**
     * label for month
     */
    private JLabel monthLabel = new JLabel();

    /**
     * label for Year
     */
    private JLabel yearLabel = new JLabel();

    /**
     * combo for month
     */
    private JComboBox monthCombo = new JComboBox();

    /**
     * textfield for year
     */
    private JTextField yearField = new JTextField();

    /**
     * container for month and year
     */
    private JPanel headerPanel = new JPanel();

    /**
     * label for todays day
     */
    private JLabel todayLabel = new JLabel();

    /**
     * label for now (time only)
     */
    private JLabel nowLabel = new JLabel();

    /**
     * array of all dates
     */
    private Date[] dayDates = new Date[42];

    /**
     * todays date
     */
    private Date today = new Date();

    /**
     * current year/month to show
     */
    private Date currentDate;

    /**
     * first day of current month
     */
    private Date monthStart;

    /**
     * last day of current month
     */
    private Date monthEnd;

    /**
     * date selected by user
     */
    private Date selectedDate;

    /**
     * time selected by user
     */
    private Date selectedTime;

    /**
     * index of selected day cell
     */
    private int selectedIndex = -1;

    /**
     * should time be selectable
     */
    private boolean showTime;

    /**
     * should date be selectable
     */
    private boolean showDate;
    /**
     * Foreground colours that refresh gives each grid cell: plain days of the shown month, days
     * from the neighbouring months, today, and the selected day.
     */
    private Color textColor = Color.BLACK;
    private Color outsideColor = Color.LIGHT_GRAY;
    private Color todayColor = Color.RED;
    private Color selectedColor = new Color(0, 170, 0);
    /**
     * Anchor 10 and fill 1 are GridBagConstraints.CENTER and BOTH; with equal weights the two
     * header slots at gridx 0 and 1 share the header width evenly.
     */
    private final GridBagConstraints leftConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 10, 1, new Insets(0, 0, 0, 0), 0, 0);
    private final GridBagConstraints rightConstraints = new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 10, 1, new Insets(0, 0, 0, 0), 0, 0);
    /**
     * Created only when time is selectable; getSelected reads it only in that mode, and the now
     * label sets it before closing.
     */
    private JSpinner timeSpinner;

    /**
     * Create Date Dialog running on Dialog.
     * 
     * @param dialog
     *            Dialog as parent
     * @param x
     *            location in x-direction
     * @param y
     *            location in y-direction
     * @param preselection
     *            preselected date
     * @param selectDate
     *            set to true to make date selectable
     * @param selectTime
     *            set to true for to make time selectable
     */
    public DateWindow( Dialog dialog, int x, int y, Date preselection, boolean selectDate, boolean selectTime ) {
        // Modal, so the setVisible(true) at the end of buildUi blocks until the popup is hidden,
        // and the caller can read getSelected right after construction.
        super( dialog, true );
        // The mode flags must be set before initWindow, because buildUi reads them to decide which
        // controls to build and how tall the window becomes.
        this.showDate = selectDate;
        this.showTime = selectTime;
        initWindow( x, y, preselection );
    }

    /**
     * Create Date Dialog running on Frame.
     * 
     * @param frame
     *            Frame as parent
     * @param x
     *            location in x-direction
     * @param y
     *            location in y-direction
     * @param preselection
     *            preselected date
     * @param selectDate
     *            set to true to make date selectable
     * @param selectTime
     *            set to true for to make time selectable
     */
    public DateWindow( Frame frame, int x, int y, Date preselection, boolean selectDate, boolean selectTime ) {
        // Same modal setup as the Dialog variant, differing only in the owner type.
        super( frame, true );
        this.showDate = selectDate;
        this.showTime = selectTime;
        initWindow( x, y, preselection );
    }

    /**
     * Common startup for all constructors.
     * 
     * @param x
     *            location in x-direction
     * @param y
     *            location in y-direction
     * @param preselection
     *            preselected date
     */
    private void initWindow( int x, int y, Date preselection ) {
        // A null preselection falls back to the moment the window object was created, so
        // selectedDate is not null when buildUi runs.
        if( preselection == null ) {
            selectedDate = today;
        } else {
            selectedDate = preselection;
        }
        // The requested point is clamped so the popup stays a fixed distance left of the screen's
        // right edge and above its bottom edge; on a 1920-pixel-wide screen, for example, any x
        // above 1708 becomes 1708. An exception while building is only logged, which can leave the
        // dialog partly built.
        try {
            // keep me in screen.
            setLocation( Math.min( x, (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 185 - 27 ), Math.min( y,
                                                                                                                          (int)Toolkit
                                                                                                                                  .getDefaultToolkit()
                                                                                                                                  .getScreenSize()
                                                                                                                                  .getHeight()
                                                                                                                                                - 160 - 25 ) );
            buildUi();
        } catch( Exception e ) {
            ViewerUtils.logException( e );
        }
    }

    /**
     * Replaces both header slots. This swaps a label for its editor (month label to combo, year
     * label to text field), and refresh puts both labels back. doLayout and repaint are needed
     * because the header may already be on screen.
     */
    private void setHeader( Component left, Component right ) {
        headerPanel.removeAll();
        headerPanel.add( left, leftConstraints );
        headerPanel.add( right, rightConstraints );
        headerPanel.doLayout();
        headerPanel.repaint();
    }

    /**
     * build the whole UI
     */
    private void buildUi() throws Exception {
        this.getRootPane().setBorder( BorderFactory.createLineBorder( Color.BLACK ) );

        // Null layout: every component is placed with setBounds, so the coordinates used here and
        // the final setSize must agree with each other.
        this.getContentPane().setLayout( null );
        this.getContentPane().setBackground( Color.WHITE );
        titleBar.setBackground( Color.BLUE );
        titleBar.setBounds( 0, 0, 210, 20 );

        // The close box is painted as two doubled diagonal lines forming an X.
        closeButton = new JPanel() {

            @Override
            public void paint( Graphics g ) {
                super.paint( g );
                g.setColor( Color.BLACK );
                g.drawLine( 1, 1, 7, 8 );
                g.drawLine( 2, 1, 8, 8 );
                g.drawLine( 8, 1, 2, 8 );
                g.drawLine( 7, 1, 1, 8 );
            }
        };
        closeButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent e ) {
                // The close box means cancel: selectedIndex -1 makes getSelected return null. The
                // dialog is only hidden here, not disposed.
                selectedIndex = -1;
                setVisible( false );
            }
        } );
        closeButton.setBackground( Color.LIGHT_GRAY );
        closeButton.setBounds( 194, 0, 20, 15 );
        titleBar.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
        titleBar.add( closeButton );
        this.getContentPane().add( titleBar );

        // add button/labels and interaction
        int neededHeight = 20;
        // The grid opens on the month of the preselected date, or of the current date when none
        // was given.
        currentDate = selectedDate;

        if( showDate ) {
            // Date-mode height: 20 title + 20 header + 20 weekday row + 6 × 20 grid + 20 today row
            // = 200, plus a 5-pixel margin.
            neededHeight = 205;
            prevButton.setBounds( 0, 20, 20, 20 );
            nextButton.setBounds( 190, 20, 20, 20 );
            prevButton.setMargin( new Insets( 0, 0, 0, 0 ) );
            prevButton.addActionListener( new ActionListener() {

                public void actionPerformed( ActionEvent e ) {
                    Calendar current = Calendar.getInstance();
                    current.setTime( currentDate );
                    // Calendar.add keeps the day valid. Going back one month from 31 March gives
                    // the last day of February, not a date rolled over into March.
                    current.add( Calendar.MONTH, -1 );
                    currentDate = current.getTime();
                    refresh();
                }
            } );
            nextButton.setMargin( new Insets( 0, 0, 0, 0 ) );
            nextButton.addActionListener( new ActionListener() {

                public void actionPerformed( ActionEvent e ) {
                    Calendar current = Calendar.getInstance();
                    current.setTime( currentDate );
                    current.add( Calendar.MONTH, 1 );
                    currentDate = current.getTime();
                    refresh();
                }
            } );

            String[] months = new String[12];
            for( int month = 0; month < 12; month++ ) {
                Calendar cal = Calendar.getInstance();
                // Day 1 and a fixed year keep every month valid. If the current day were left in
                // place, setting February on the 30th would roll into March. Names use the default
                // locale, as formatMonth does, so refresh can select the combo entry by its text.
                cal.set( 2000, month, 1 );
                months[month] = formatMonth( cal.getTime() );
            }
            // Replaces the empty combo that the field started with; the listeners below are
            // attached to this new instance.
            monthCombo = new JComboBox( months );

            headerPanel.setLayout( new GridBagLayout() );
            headerPanel.setBounds( 20, 20, 170, 20 );

            monthLabel.addMouseListener( new MouseAdapter() {

                @Override
                public void mouseEntered( MouseEvent e ) {
                    monthLabel.setFont( monthLabel.getFont().deriveFont( Font.BOLD ) );
                    monthLabel.repaint();
                }

                @Override
                public void mouseClicked( MouseEvent e ) {
                    // Clicking the month swaps its label for the combo and opens the list. Picking
                    // a month fires the combo's listener, and its refresh restores the label.
                    setHeader( monthCombo, yearLabel );
                    monthCombo.setPopupVisible( true );
                }

                @Override
                public void mouseExited( MouseEvent e ) {
                    monthLabel.setFont( monthLabel.getFont().deriveFont( Font.PLAIN ) );
                    monthLabel.repaint();
                }
            } );
            todayLabel.setFont( todayLabel.getFont().deriveFont( Font.PLAIN ) );
            todayLabel.setName( "datewindow.currentDate" );
            todayLabel.addMouseListener( new MouseAdapter() {

                @Override
                public void mouseEntered( MouseEvent e ) {
                    todayLabel.setFont( todayLabel.getFont().deriveFont( Font.BOLD ) );
                    todayLabel.repaint();
                }

                @Override
                public void mouseClicked( MouseEvent e ) {
                    Calendar now = Calendar.getInstance();
                    // Choosing today closes the popup with the current moment. dayDates becomes a
                    // one-element array so that selectedIndex 0 points at it. If time is also
                    // shown, getSelected still takes the hour, minute and second from the spinner,
                    // which this click leaves unchanged.
                    currentDate = selectedDate = now.getTime();
                    dayDates = new Date[] {
                            Calendar.getInstance().getTime()};
                    selectedIndex = 0;
                    setVisible( false );
                }

                @Override
                public void mouseExited( MouseEvent e ) {
                    todayLabel.setFont( todayLabel.getFont().deriveFont( Font.PLAIN ) );
                    todayLabel.repaint();
                }
            } );
            yearLabel.addMouseListener( new MouseAdapter() {

                @Override
                public void mouseEntered( MouseEvent e ) {
                    yearLabel.setFont( yearLabel.getFont().deriveFont( Font.BOLD ) );
                    yearLabel.repaint();
                }

                @Override
                public void mouseClicked( MouseEvent e ) {
                    // The year becomes editable; the typed value is applied only when Enter is
                    // pressed.
                    setHeader( monthLabel, yearField );
                }

                @Override
                public void mouseExited( MouseEvent e ) {
                    yearLabel.setFont( yearLabel.getFont().deriveFont( Font.PLAIN ) );
                    yearLabel.repaint();
                }
            } );

            monthCombo.addActionListener( new ActionListener() {

                public void actionPerformed( ActionEvent e ) {
                    Calendar cal = Calendar.getInstance();
                    // Date.getYear counts from 1900, so 1900 is added back. Setting day 1 first
                    // lets getActualMaximum see the target month, and the old day is then clamped;
                    // for example, 31 January with February chosen in 2023 gives min(31, 28) = 28
                    // February.
                    cal.set( currentDate.getYear() + 1900, monthCombo.getSelectedIndex(), 1 );
                    cal.set( Calendar.DAY_OF_MONTH, Math.min( currentDate.getDate(), cal.getActualMaximum( Calendar.DAY_OF_MONTH ) ) );
                    currentDate = cal.getTime();
                    refresh();
                }
            } );

            yearField.addKeyListener( new KeyAdapter() {

                public void keyPressed( KeyEvent e ) {
                    if( e.getKeyCode() == KeyEvent.VK_ENTER ) {
                        // Consuming the key keeps the window's Enter binding from also running
                        // okAction, so Enter in this field applies the year instead of closing the
                        // dialog.
                        e.consume();
                        Calendar cal = Calendar.getInstance();
                        try {
                            int year = new Integer( yearField.getText() ).intValue();
                            // Calendar is lenient, so 29 February carried into a non-leap year
                            // such as 2023 becomes 1 March 2023.
                            cal.set( year, currentDate.getMonth(), currentDate.getDate() );
                            currentDate = cal.getTime();
                        } catch( NumberFormatException ne ) {
                            // invalid year input keeps the current date
                        }
                        // Refresh also runs after invalid input. It resets the field text to the
                        // shown year and restores the header labels.
                        refresh();
                    }
                }
            } );
            monthLabel.setHorizontalAlignment( SwingConstants.RIGHT );
            // Both header slots get the same 85-pixel width, half of the 170-pixel header panel.
            monthCombo.setPreferredSize( new Dimension( 85, 20 ) );
            monthLabel.setPreferredSize( new Dimension( 85, 20 ) );
            yearField.setPreferredSize( new Dimension( 85, 20 ) );
            yearLabel.setPreferredSize( new Dimension( 85, 20 ) );
            headerPanel.add( monthLabel, leftConstraints );
            headerPanel.add( yearLabel, rightConstraints );

            this.getContentPane().add( prevButton );
            this.getContentPane().add( nextButton );
            this.getContentPane().add( headerPanel );

            // Add Weekdays
            DateFormat sdf = new SimpleDateFormat( "EE" );
            // Setting DAY_OF_WEEK moves within the current week, so each label shows that
            // weekday's short name in the default locale. Column 0 is Monday, which refresh relies
            // on when it aligns the grid.
            Calendar cal = Calendar.getInstance();
            for( int i = 0; i < 7; i++ ) {
                weekdayLabels[i] = new JLabel();
                switch( i ) {
                case 0:
                    cal.set( Calendar.DAY_OF_WEEK, Calendar.MONDAY );
                    weekdayLabels[i].setText( sdf.format( cal.getTime() ) );
                    break;
                case 1:
                    cal.set( Calendar.DAY_OF_WEEK, Calendar.TUESDAY );
                    weekdayLabels[i].setText( sdf.format( cal.getTime() ) );
                    break;
                case 2:
                    cal.set( Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY );
                    weekdayLabels[i].setText( sdf.format( cal.getTime() ) );
                    break;
                case 3:
                    cal.set( Calendar.DAY_OF_WEEK, Calendar.THURSDAY );
                    weekdayLabels[i].setText( sdf.format( cal.getTime() ) );
                    break;
                case 4:
                    cal.set( Calendar.DAY_OF_WEEK, Calendar.FRIDAY );
                    weekdayLabels[i].setText( sdf.format( cal.getTime() ) );
                    break;
                case 5:
                    cal.set( Calendar.DAY_OF_WEEK, Calendar.SATURDAY );
                    weekdayLabels[i].setText( sdf.format( cal.getTime() ) );
                    break;
                case 6:
                    cal.set( Calendar.DAY_OF_WEEK, Calendar.SUNDAY );
                    weekdayLabels[i].setText( sdf.format( cal.getTime() ) );
                    break;
                }
                // Seven 30-pixel columns fill the 210-pixel width, in the row just above the grid.
                weekdayLabels[i].setBounds( i * 30, 40, 30, 20 );
                weekdayLabels[i].setHorizontalAlignment( SwingConstants.CENTER );
                this.getContentPane().add( weekdayLabels[i] );
            }

            // Add Daylabels
            for( int i = 0; i < 42; i++ ) {
                final int cellIndex = i;
                // Row-major placement: index 10, for example, is column 3, row 1, with bounds
                // starting at (90, 80). The index text set below is replaced by the day number in
                // refresh.
                int x = i % 7;
                int y = i / 7;
                dayCells[i] = new JLabel( String.valueOf( i ) );
                dayCells[i].setBounds( x * 30, 60 + y * 20, 30, 20 );
                dayCells[i].setHorizontalAlignment( SwingConstants.CENTER );
                dayCells[i].setOpaque( true );
                dayCells[i].setBackground( Color.WHITE );
                // Each listener keeps its own cell index. Hovering highlights the cell, and a
                // click records it as the selection, which getSelected maps to a date through
                // dayDates.
                dayCells[i].addMouseListener( new MouseAdapter() {

                    private int index = cellIndex;

                    @Override
                    public void mouseEntered( MouseEvent e ) {
                        if( index != -1 ) {
                            dayCells[index].setBackground( new Color( 80, 120, 255 ) );
                        }
                    }

                    @Override
                    public void mouseExited( MouseEvent e ) {
                        if( index != -1 ) {
                            dayCells[index].setBackground( Color.WHITE );
                        }
                    }

                    @Override
                    public void mouseClicked( MouseEvent e ) {
                        if( index != -1 ) {
                            // Hiding ends the modal wait in the constructor; dispose also releases
                            // the window's native resources.
                            selectedIndex = index;
                            setVisible( false );
                            dispose();
                        }
                    }
                } );
                this.getContentPane().add( dayCells[i] );
            }
            todayLabel.setBounds( 0, 180, 210, 20 );
            // Shows today's date in the default locale's short date form; clicking it closes the
            // popup with the current moment.
            todayLabel.setText( Messages.getString( "prompt.today" ) + " "
                                + DateFormat.getDateInstance( DateFormat.SHORT ).format( today ) );
            todayLabel.setForeground( Color.RED );
            todayLabel.setHorizontalAlignment( SwingConstants.CENTER );
            this.getContentPane().add( todayLabel );

            // The first refresh fills dayDates and the cells, and sets selectedIndex to the
            // preselected day if the grid contains it.
            refresh();
        }

        if( showTime ) {
            // y is the height used so far. With a date shown, a 2-pixel separator sits 3 pixels
            // below it and the time row starts 10 pixels down; otherwise the row starts 7 pixels
            // down.
            int y = neededHeight;
            // Height totals: date only 205, date and time 240, time only 20 + 35 + 20 for the now
            // label = 75.
            neededHeight += 35;
            if( showDate ) {
                JComponent comp = new JPanel();
                comp.setBounds( 0, y + 3, 210, 2 );
                comp.setBackground( Color.LIGHT_GRAY );
                this.getContentPane().add( comp );
                y = y + 10;
            } else {
                y = y + 7;
            }

            nowLabel.addMouseListener( new MouseAdapter() {

                @Override
                public void mouseEntered( MouseEvent e ) {
                    nowLabel.setFont( nowLabel.getFont().deriveFont( Font.BOLD ) );
                    nowLabel.repaint();
                }

                @Override
                public void mouseClicked( MouseEvent e ) {
                    Calendar now = Calendar.getInstance();
                    // Works like the today label, but also moves the spinner to now so getSelected
                    // combines the current date with the current time.
                    currentDate = selectedDate = now.getTime();
                    dayDates = new Date[] {
                            Calendar.getInstance().getTime()};
                    selectedIndex = 0;
                    timeSpinner.setValue( currentDate );
                    setVisible( false );
                }

                @Override
                public void mouseExited( MouseEvent e ) {
                    nowLabel.setFont( nowLabel.getFont().deriveFont( Font.PLAIN ) );
                    nowLabel.repaint();
                }
            } );

            // Time.valueOf places the spinner bounds on 1 January 1970 in local time, and
            // SpinnerDateModel rejects a value outside its bounds. So the default value is moved
            // to that day, keeping only its time of day. Milliseconds are cleared because the
            // upper bound is 23:59:59.000, which 23:59:59.400, for example, would exceed.
            selectedTime = new Date( selectedDate.getTime() );
            Calendar cal = Calendar.getInstance();
            cal.setTime( selectedTime );
            cal.set( Calendar.YEAR, 1970 );
            cal.set( Calendar.MONTH, 0 );
            cal.set( Calendar.DAY_OF_MONTH, 1 );
            cal.set( Calendar.MILLISECOND, 0 );

            Time defValue = new Time( cal.getTime().getTime() );
            Time startTime = Time.valueOf( "00:00:00" );
            Time endTime = Time.valueOf( "23:59:59" );
            SpinnerDateModel dateModel = new SpinnerDateModel( defValue, startTime, endTime, Calendar.SECOND );
            timeSpinner = new JSpinner( dateModel );
            // The editor displays and parses the time with the default locale's medium time
            // pattern.
            SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getTimeInstance( DateFormat.MEDIUM );
            JSpinner.DateEditor de1 = new JSpinner.DateEditor( timeSpinner, sdf.toPattern() );
            timeSpinner.setEditor( de1 );
            timeSpinner.setName( "datewindow.timeSpinner" );
            timeSpinner.setBounds( 25, y, 110, 20 );
            this.getContentPane().add( timeSpinner );

            okButton.setBounds( 145, y, 40, 20 );
            this.getContentPane().add( okButton );
            okButton.setMargin( new Insets( 0, 0, 0, 0 ) );
            // OK shares okAction with the Enter key binding added below.
            okButton.addActionListener( okAction );
            okButton.setName( "datewindow.OK" );

            // The now shortcut is placed only in time-only mode; when a date is shown, the today
            // label closes with the current moment instead.
            if( !showDate ) {
                nowLabel.setBounds( 0, y + 20, 210, 20 );
                nowLabel.setText( Messages.getString( "prompt.now" ) );
                nowLabel.setFont( nowLabel.getFont().deriveFont( Font.PLAIN ) );
                nowLabel.setForeground( Color.RED );
                nowLabel.setHorizontalAlignment( SwingConstants.CENTER );
                nowLabel.setName( "datewindow.currentTime" );
                this.getContentPane().add( nowLabel );
                neededHeight += 20;
            }
        }
        this.setSize( 212, neededHeight );

        JComponent pane = (JComponent)this.getRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes Escape and Enter work whichever child has focus, unless a
        // component consumes the key first, as the year field does for Enter.
        InputMap inputMap = pane.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
        ActionMap actionMap = pane.getActionMap();
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, false ), "ESCAPE" );
        actionMap.put( "ESCAPE", new AbstractAction() {

            public void actionPerformed( ActionEvent e ) {
                // Escape cancels in the same way as the close box, so getSelected returns null.
                selectedIndex = -1;
                setVisible( false );
                dispose();
            }
        } );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "enter" );
        actionMap.put( "enter", okAction );

        // Must come before setVisible, because a dialog cannot be made undecorated once it is
        // displayable. Since the dialog is modal, setVisible(true) returns only after a closing
        // path has hidden it.
        setUndecorated( true );
        setVisible( true );
    }

    /**
     * Initialised with the other fields before any constructor body runs, so it already exists
     * when buildUi attaches it to the OK button and the Enter key.
     */
    private AbstractAction okAction = new AbstractAction() {

        public void actionPerformed( ActionEvent e ) {
            // OK with nothing chosen in the grid shown keeps the selected date. In time-only mode
            // getSelected never reads dayDates, so it uses the current day with the spinner's time.
            if( selectedIndex == -1 ) {
                dayDates = new Date[] {
                        selectedDate};
                selectedIndex = 0;
            }
            setVisible( false );
            dispose();
        }
    };

    /**
     * Full month name in the default locale; refresh selects the combo entry with this same text.
     */
    private static String formatMonth( Date date ) {
        SimpleDateFormat sdf = new SimpleDateFormat( "MMMM" );
        return sdf.format( date );
    }

    /**
     * Four-digit year, shown in both the year label and the editable year field.
     */
    private static String formatYear( Date date ) {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy" );
        return sdf.format( date );
    }

    /**
     * recalculate all day <-> date relations and refresh UI
     */
    final void refresh() {
        // Everything is recomputed from currentDate: header texts, monthStart and monthEnd, the 42
        // dayDates, and each cell's number and colour. selectedIndex is then searched for again in
        // the new grid.
        Calendar cal = Calendar.getInstance();
        cal.setTime( currentDate );
        monthCombo.setSelectedItem( formatMonth( currentDate ) );
        monthLabel.setFont( monthLabel.getFont().deriveFont( Font.PLAIN ) );
        monthLabel.setText( formatMonth( currentDate ) + " " );
        yearField.setText( formatYear( currentDate ) );
        yearLabel.setFont( yearLabel.getFont().deriveFont( Font.PLAIN ) );
        yearLabel.setText( formatYear( currentDate ) );
        setHeader( monthLabel, yearLabel );
        // From the 1st, one month forward and one day back gives the last day; for example, 1
        // February 2024 becomes 1 March and then 29 February.
        cal.set( Calendar.DAY_OF_MONTH, 1 );
        monthStart = cal.getTime();
        cal.add( Calendar.MONTH, 1 );
        cal.add( Calendar.DATE, -1 );
        monthEnd = cal.getTime();
        // Back to the 1st of the shown month, the starting point for aligning the grid.
        cal.set( Calendar.DAY_OF_MONTH, 1 );
        Calendar cal2 = (Calendar)cal.clone();

        // DAY_OF_WEEK is 1 for Sunday and 2 for Monday. Since the grid starts on Monday, the 1st
        // is preceded by startDay − 2 days of the previous month, and Sunday is mapped to 8 to
        // give 6 leading days. A month starting on Wednesday (4) steps back 2 days, so the 1st
        // lands in cell 2; a Monday start needs no shift.
        int startDay = cal.get( Calendar.DAY_OF_WEEK );
        if( startDay == 1 ) {
            startDay = 8;
        }
        if( startDay > 2 ) {
            cal.add( Calendar.DATE, -1 * ( startDay - 2 ) );
        }
        for( int i = 0; i < 42; i++ ) {
            // Only date fields change while stepping, so every cell date keeps currentDate's time
            // of day.
            dayDates[i] = cal.getTime();
            cal.add( Calendar.DATE, 1 );
        }
        // Used only to read the day-of-month number shown in each cell.
        cal2 = Calendar.getInstance();
        // selectedIndex follows the grid shown and stays -1 if the selected day is not in it.
        selectedIndex = -1;
        for( int i = 0; i < 42; i++ ) {
            // The selected day's colour takes precedence over the outside-month and today colours.
            if( selectedDate != null && equalsDay( dayDates[i], selectedDate ) ) {
                dayCells[i].setForeground( selectedColor );
                if( selectedIndex == -1 ) {
                    selectedIndex = i;
                }
            } else {
                // Days before the 1st or after the last day belong to neighbouring months and are
                // greyed out; the today colour therefore shows only inside the shown month.
                if( compareDay( dayDates[i], monthStart ) < 0 ) {
                    dayCells[i].setForeground( outsideColor );
                } else if( compareDay( dayDates[i], monthEnd ) > 0 ) {
                    dayCells[i].setForeground( outsideColor );
                } else if( equalsDay( dayDates[i], today ) ) {
                    dayCells[i].setForeground( todayColor );
                } else {
                    dayCells[i].setForeground( textColor );
                }
            }
            cal2.setTime( dayDates[i] );
            int day = cal2.get( Calendar.DAY_OF_MONTH );
            dayCells[i].setText( String.valueOf( day ) );
        }
    }

    /**
     * Return a calendar instance for a Date
     * 
     * @param date
     *            Date for instance
     * @return Calendar having fields equal to Date in default locale
     */
    public static Calendar getCalendar( Date date ) {
        // A fresh calendar per call, so compare can clear its fields without altering the Date it
        // came from.
        Calendar temp = Calendar.getInstance();
        temp.setTime( date );
        return temp;
    }

    /**
     * compare two Dates only day granularity.
     * 
     * @param first
     *            first date
     * @param second
     *            second date
     * @return difference between both calendars in milliseconds.
     */
    public static long compareDay( Date first, Date second ) {
        // Negative when first falls on an earlier day, zero on the same day, positive when it
        // falls later.
        return DateWindow.compareDay( getCalendar( first ), getCalendar( second ) );
    }

    /**
     * equals two Dates only day granularity.
     * 
     * @param first
     *            first date
     * @param second
     *            second date
     * @return true if both calendars are the same down to the day.
     */
    public static boolean equalsDay( Date first, Date second ) {
        // Same day means a zero difference after the time-of-day fields have been cleared.
        if( DateWindow.compareDay( first, second ) == 0 ) {
            return true;
        }
        return false;
    }

    /**
     * compare only day properties. everything smaller is set to 0 and the
     * comparison is done.
     * 
     * @param first
     *            first calendar
     * @param second
     *            second calendar
     * @return difference between both calendars in milliseconds.
     */
    public static long compareDay( Calendar first, Calendar second ) {
        // Mask 7 keeps year, month and day and clears hour through millisecond. For consecutive
        // days the result is 86,400,000 except across a daylight-saving change.
        return compare( 7, first, second );
    }

    /**
     * compare only the properties given by the bit mask. all other properties
     * are set to 0 and the comparison is done. Both calendars are modified.
     * 
     * @param field
     *            bit mask of the properties to keep (1 year, 2 month, 4 day, 8
     *            hour, 16 minute, 32 second, 64 millisecond)
     * @param first
     *            first calendar
     * @param second
     *            second calendar
     * @return difference between both calendars in milliseconds.
     */
    public static long compare( int field, Calendar first, Calendar second ) {
        // Each cleared field gets the same value on both sides, so it cancels out of the
        // difference. Setting DAY_OF_MONTH to 0 rolls both calendars leniently to the previous
        // month's last day in the same way.
        if( ( field & 1 ) == 0 ) {
            first.set( Calendar.YEAR, 0 );
            second.set( Calendar.YEAR, 0 );
        }
        if( ( field & 2 ) == 0 ) {
            first.set( Calendar.MONTH, 0 );
            second.set( Calendar.MONTH, 0 );
        }
        if( ( field & 4 ) == 0 ) {
            first.set( Calendar.DAY_OF_MONTH, 0 );
            second.set( Calendar.DAY_OF_MONTH, 0 );
        }
        if( ( field & 8 ) == 0 ) {
            first.set( Calendar.HOUR_OF_DAY, 0 );
            second.set( Calendar.HOUR_OF_DAY, 0 );
        }
        if( ( field & 0x10 ) == 0 ) {
            first.set( Calendar.MINUTE, 0 );
            second.set( Calendar.MINUTE, 0 );
        }
        if( ( field & 0x20 ) == 0 ) {
            first.set( Calendar.SECOND, 0 );
            second.set( Calendar.SECOND, 0 );
        }
        if( ( field & 0x40 ) == 0 ) {
            first.set( Calendar.MILLISECOND, 0 );
            second.set( Calendar.MILLISECOND, 0 );
        }
        // The sign follows first minus second; callers in this file only compare the result with
        // zero.
        return first.getTimeInMillis() - second.getTimeInMillis();
    }

    /**
     * Get the date/time selected by user.
     * 
     * @return Date based on user selection.
     */
    public Date getSelected() {
        Date returnValue;
        // The close box and Escape leave -1, which gives null; the other closing paths set an
        // index first.
        if( selectedIndex != -1 ) {
            if( showTime ) {
                // With time shown the result is a Timestamp. The date comes from the chosen cell,
                // or from today's calendar when no date is shown, and hour, minute and second come
                // from the spinner.
                Calendar cal = Calendar.getInstance();
                if( showDate ) {
                    cal.setTime( dayDates[selectedIndex] );
                }
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime( (Date)timeSpinner.getValue() );
                cal.set( Calendar.HOUR_OF_DAY, cal2.get( Calendar.HOUR_OF_DAY ) );
                cal.set( Calendar.MINUTE, cal2.get( Calendar.MINUTE ) );
                cal.set( Calendar.SECOND, cal2.get( Calendar.SECOND ) );
                returnValue = new Timestamp( cal.getTime().getTime() );
            } else {
                // The date-only result is the grid date itself, carrying the time of day that
                // currentDate had.
                returnValue = dayDates[selectedIndex];
            }
        } else {
            returnValue = null;
        }
        return returnValue;
    }
}
