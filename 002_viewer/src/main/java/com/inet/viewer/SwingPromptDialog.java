package com.inet.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The modal dialog that asks for the values of a report's prompts. Each prompt gets its name, its
 * description and an editor; OK checks every editor and keeps the chosen values in the prompts.
 */
final class SwingPromptDialog {

    /** Space around the small parts of the prompt editors. */
    static final Insets COMPONENT_INSETS = new Insets( 0, 0, 5, 0 );

    /** True unless the dialog was closed with OK. */
    private boolean canceled = true;

    private PromptData[] prompts;

    private PromptComponent[] components;

    /**
     * Shows the dialog for the given prompts and returns when it is closed. Must not be called
     * while another dialog of this instance is open.
     * 
     * @param viewer the viewer whose custom prompt editors are used, may be null
     * @param pane the pane the dialog belongs to
     * @param prompts the prompts to ask for; their chosen values are preset and receive the answers
     * @param renderData the report the prompts belong to
     */
    final void execute( final SwingReportViewer viewer, final ReportScrollPane pane, PromptData[] prompts, final RenderData renderData ) {
        this.prompts = prompts;
        canceled = true;
        // Prompts marked autoSelected (placeholders, binary prompts and a single default that may
        // not be null) keep their value and are not asked.
        boolean ask = false;
        for( int i = 0; i < prompts.length; i++ ) {
            ask |= !prompts[i].autoSelected;
        }
        if( !ask ) {
            canceled = false;
            return;
        }
        Runnable show = new Runnable() {
            public void run() {
                showDialog( viewer, pane, renderData );
            }
        };
        // The answers are read right after this call, so the caller waits until the dialog closes.
        if( SwingUtilities.isEventDispatchThread() ) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait( show );
            } catch( InterruptedException e ) {
                Thread.currentThread().interrupt();
            } catch( InvocationTargetException e ) {
                ViewerUtils.logException( e.getCause() );
            }
        }
    }

    private void showDialog( SwingReportViewer viewer, ReportScrollPane pane, RenderData renderData ) {
        String title = Messages.getString( "prompt.title" );
        if( renderData != null && renderData.getReportTitle() != null && renderData.getReportTitle().length() > 0 ) {
            title += " - " + renderData.getReportTitle();
        }
        final JDialog dialog = WindowUtil.createDialog( pane, title );
        dialog.setModal( true );
        dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

        JPanel promptPanel = new JPanel( new GridBagLayout() );
        promptPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        components = new PromptComponent[prompts.length];
        int row = 0;
        for( int i = 0; i < prompts.length; i++ ) {
            PromptData data = prompts[i];
            if( data.autoSelected ) {
                continue;
            }
            JLabel name = new JLabel( data.getDisplayName(), data.icon, JLabel.LEFT );
            promptPanel.add( name, new GridBagConstraints( 0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, COMPONENT_INSETS, 0, 0 ) );
            if( data.getDescription() != null && data.getDescription().length() > 0 ) {
                promptPanel.add( new JLabel( data.getDescription() ), new GridBagConstraints( 0, row++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, COMPONENT_INSETS, 0, 0 ) );
            }
            components[i] = createComponent( viewer, dialog, data );
            promptPanel.add( components[i].getPanel(), new GridBagConstraints( 0, row++, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 15, 0 ), 0, 0 ) );
        }
        // Pushes the prompts to the top when the dialog is taller than they are.
        promptPanel.add( new JPanel(), new GridBagConstraints( 0, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        JButton okButton = new JButton( Messages.getString( "ok" ) );
        okButton.setName( "Vbtn_prompt_ok" );
        okButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // The first editor with invalid input keeps the dialog open and tells why.
                for( int i = 0; i < components.length; i++ ) {
                    String error = components[i] == null ? null : components[i].validateInput();
                    if( error != null ) {
                        JOptionPane.showMessageDialog( dialog, prompts[i].getDisplayName() + ":\n" + error,
                                Messages.getString( "prompt.invalid_value" ), JOptionPane.ERROR_MESSAGE );
                        return;
                    }
                }
                canceled = false;
                dialog.dispose();
            }
        } );
        AbstractAction cancelAction = new AbstractAction( Messages.getString( "cancel" ) ) {
            public void actionPerformed( ActionEvent e ) {
                dialog.dispose();
            }
        };
        JButton cancelButton = new JButton( cancelAction );
        cancelButton.setName( "Vbtn_prompt_cancel" );
        dialog.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "cancel" );
        dialog.getRootPane().getActionMap().put( "cancel", cancelAction );

        JButton[] buttons = { okButton, cancelButton };
        WindowUtil.sortButtons( buttons );
        JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
        buttonPanel.add( buttons[0] );
        buttonPanel.add( buttons[1] );

        JScrollPane scrollPane = new JScrollPane( promptPanel );
        scrollPane.setBorder( null );
        dialog.getContentPane().setLayout( new BorderLayout() );
        dialog.getContentPane().add( scrollPane, BorderLayout.CENTER );
        dialog.getContentPane().add( buttonPanel, BorderLayout.SOUTH );
        dialog.getRootPane().setDefaultButton( okButton );

        dialog.pack();
        // Many prompts scroll instead of growing the dialog beyond the screen.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = dialog.getSize();
        dialog.setSize( Math.min( size.width + 20, screen.width * 4 / 5 ), Math.min( size.height, screen.height * 4 / 5 ) );
        dialog.setLocationRelativeTo( pane );
        dialog.setVisible( true );
    }

    /**
     * A single value prompt whose label names a custom editor of the viewer is edited there; every
     * other prompt gets the editor for its kind.
     */
    private static PromptComponent createComponent( SwingReportViewer viewer, JDialog dialog, PromptData data ) {
        if( viewer != null && data.label != null && !data.isMultipleAllowed() && !data.isRange() ) {
            CustomPromptEditor editor = viewer.getCustomPromptEditor( data.label );
            if( editor != null ) {
                return new CustomEditorComponent( editor, data );
            }
        }
        return WindowUtil.createPrompt( dialog, data );
    }

    /**
     * @return true if the dialog was closed in any way other than with OK
     */
    final boolean isCanceled() {
        return canceled;
    }

    /**
     * @return the chosen value of each prompt, in the order of the prompts
     */
    final PromptValue[] getPromptValues() {
        PromptValue[] values = new PromptValue[prompts.length];
        for( int i = 0; i < prompts.length; i++ ) {
            values[i] = prompts[i].chosenValue;
        }
        return values;
    }

    /**
     * Writes the values as the report properties prompt0, prompt1, ... in their value text, e.g.
     * 12.0, true, 'text', Date(2024,3,5), 1.0 to 5.0 or ['a','b']. A missing value is sent as an
     * empty text.
     * 
     * @param renderData the report that receives the values
     * @param values the values in the order of the prompts
     */
    static void applyValues( RenderData renderData, PromptValue[] values ) {
        for( int i = 0; i < values.length; i++ ) {
            renderData.setReportProperty( "prompt" + i, values[i] == null ? "" : values[i].getValueText() );
        }
    }

    /**
     * Puts a custom prompt editor of the viewer in the place of the default editor.
     */
    private static final class CustomEditorComponent implements PromptComponent {

        private final CustomPromptEditor editor;

        private final PromptData data;

        private final JPanel panel = new JPanel( new BorderLayout() );

        CustomEditorComponent( CustomPromptEditor editor, PromptData data ) {
            this.editor = editor;
            this.data = data;
            panel.add( editor.getComponent(), BorderLayout.CENTER );
            editor.setValue( data.chosenValue == null ? null : data.chosenValue.getRawValue() );
        }

        public JPanel getPanel() {
            return panel;
        }

        /**
         * Takes the editor's value as the chosen value if it lies within the prompt's limits.
         */
        public String validateInput() {
            Object value = editor.getValue();
            PromptValue previous = data.chosenValue;
            data.setChosenValues( value );
            if( data.isValueValid( data.chosenValue ) ) {
                return null;
            }
            data.chosenValue = previous;
            String msg = value == null ? Messages.getString( "prompt.enter_prompt" ) : Messages.getString( "prompt.isnt_within_limits" );
            return msg + data.getRangeDescription();
        }
    }
}
