/*
 * Builds a horizontal Swing status strip: a bevelled panel with an icon and a message label, an
 * optional memory bar, and four progress panels registered with the viewer's progress pool. The
 * message setters and clearers store text in shared fields and then call updateLabel, which
 * decides what the single label shows. setInfoPanelVisible rebuilds the child order when the
 * memory bar is switched on or off. dispose unregisters the progress panels from the pool, nulls
 * them, and must be the last call.
 */
package com.inet.viewer;

import com.inet.viewer.widgets.MemoryBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class SwingStatusBar extends JPanel implements StatusBar {
    /**
     * The one label that shows either the info message or the status message; updateLabel chooses
     * which.
     */
    private JLabel statusLabel = new JLabel("");
    private JPanel statusPanel = new JPanel();
    /**
     * Status text, error flag and info text are kept separately so that clearing the info message
     * brings the status message back.
     */
    private String statusMessage;
    private String infoMessage;
    private boolean statusIsError;
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private ProgressPanel printButton;
    private ProgressPanel saveButton;
    private ProgressPanel pageButton;
    private ProgressPanel searchButton;
    
    private MemoryBar infoPanel;

    /**
     * Kept so that dispose can unregister the same four panels from the same pool.
     */
    private ProgressPool pool;

    public SwingStatusBar(ReportView view) {
        buildComponents(view);
    }

    
    /**
     * The view must be a SwingReportView, because the last step casts it to read the viewer's tree
     * toggle state.
     */
    private void buildComponents(ReportView view) {
    	printButton = new ProgressPanel(view, 1, new ImageIcon(ViewerUtils.getImageUrl("print.gif")));
    	saveButton = new ProgressPanel(view, 2, new ImageIcon(ViewerUtils.getImageUrl("save.gif")));
    	pageButton= new ProgressPanel(view, 0, new ImageIcon(ViewerUtils.getImageUrl("page.gif")));
    	searchButton = new ProgressPanel(view, 3, new ImageIcon(ViewerUtils.getImageUrl("search.gif")));
    			
		infoPanel = new MemoryBar ();
		infoPanel.setVisible(false);
		
        // Used as the gridx counter: the icon goes in column 0 and the label in column 1, and the
        // post-increment advances it.
        int firstColumnWidth = 0;

        this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));

        ImageIcon icon2 = new ImageIcon(ViewerUtils.getImageUrl("cc_doc_16.gif"));

        JLabel statusIcon = new JLabel(icon2);

        // Define the layout for the panel where the text message is displayed
        statusPanel.setLayout(new GridBagLayout());
        // Minimum and preferred size are both 200x25, so BoxLayout won't shrink the message panel
        // below that.
        statusPanel.setMinimumSize( new Dimension (200,25));
        statusPanel.setPreferredSize( new Dimension (200,25));
        this.setBounds(0,0,300,25);

        statusPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        statusPanel.add(statusIcon, new GridBagConstraints(firstColumnWidth++, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 1, 2, 1), 0, 0));
        // Only the label has weight 1.0 and BOTH fill, so any spare width in the message panel
        // goes to the text.
        statusPanel.add(statusLabel, new GridBagConstraints(firstColumnWidth++, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

        saveButton.setProgress(0);
        
        // With an X_AXIS BoxLayout, add order is left-to-right order; setInfoPanelVisible repeats
        // this order and puts the memory bar right after the message panel.
        this.add(statusPanel);
    	this.add(printButton);
    	this.add(saveButton);
    	this.add(searchButton);
    	this.add(pageButton);

    	// Each progress panel listens to state changes of the viewer's pool; dispose removes these
    	// four registrations.
    	pool = view.getReportViewer().getProgressPool();
    	pool.addStateChangeListener(printButton);
    	pool.addStateChangeListener(saveButton);
    	pool.addStateChangeListener(searchButton);
    	pool.addStateChangeListener(pageButton);
    	
    	// show the info panel if the viewer requests it
    	setInfoPanelVisible(((SwingReportView)view).getViewer().isTreeToggled());
    }



    final void setInfoPanelVisible (boolean visible) {
        
    	// Rebuilds only on a real transition. Because infoPanel starts hidden, a first call with
    	// true inserts it, and a repeated call with the same value changes nothing but still
    	// revalidates.
    	if (!infoPanel.isVisible () && visible) {
    		this.removeAll();
    		this.add(statusPanel);
    		this.add(infoPanel);
    		this.add(printButton);
    		this.add(saveButton);
    		this.add(searchButton);
    		this.add(pageButton);
    		infoPanel.setVisible(true);
    	} else if (infoPanel.isVisible () && !visible) {
    		this.removeAll();
    		this.add(statusPanel);
    		this.add(printButton);
    		this.add(saveButton);
    		this.add(searchButton);
    		this.add(pageButton);  		
    		infoPanel.setVisible(false);
    	}
    	
    	// The child list may have changed, so layout is recomputed on every call.
    	this.invalidate();
    	this.revalidate();
    }
    
    /**
     * Returns the component wrapped by this decorator.
     * 
     * @return The component wrapped by this decorator.
     */
    public Component getComponent() {
        return this;
    }
    
    /**
     * Must be the last call on this bar. The progress panels leave the viewer's progress pool, the
     * fields are null afterwards, and other methods dereference them.
     */
    final void dispose() {
    	this.removeAll();
    	pool.removeStateChangeListener(printButton);
    	pool.removeStateChangeListener(saveButton);
    	pool.removeStateChangeListener(searchButton);
    	pool.removeStateChangeListener(pageButton);
    	saveButton.reset();
    	saveButton = null;
    	pageButton.reset();
    	pageButton = null;
    	printButton.reset();
    	printButton = null;
    	searchButton.reset();
    	searchButton = null;
    }

    public void addStateChangeListener(PropertyChangeListener changeListener) {
        propertyChangeSupport.addPropertyChangeListener(changeListener);
    }

    public void removeStateChangeListener(PropertyChangeListener changeListener) {
        propertyChangeSupport.removePropertyChangeListener(changeListener);
    }

    public void clearInfoMessage() {
        infoMessage = null;
        updateLabel();
    }

    public void clearStatusMessage() {
        statusMessage = null;
        updateLabel();
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setInfoMessage(String message) {
        infoMessage = message;
        updateLabel();
    }

    public void setStatusMessage(String message, boolean error) {
        statusMessage = message;
        statusIsError = error;
        updateLabel();
    }

    /**
     * Updates the text on the label depending on its current state; an info message
     * takes precedence over a status message, error status messages are shown in red.
     */
    private void updateLabel() {
        // Example: setStatusMessage("x", true) with no info message shows "x" in red;
        // setInfoMessage("y") then shows "y" in black; clearInfoMessage shows "x" in red again.
        if((infoMessage == null) && (statusMessage != null)) {
            if(statusIsError) {
                statusLabel.setForeground(Color.RED);
            } else {
                statusLabel.setForeground(Color.BLACK);
            }

            statusLabel.setText(statusMessage);
        } else if(infoMessage != null) {
            statusLabel.setForeground(Color.BLACK);
            statusLabel.setText(infoMessage);
        } else {
            // With neither message set only the text is cleared; the foreground keeps its last
            // color.
            statusLabel.setText("");
        }
    }
    
    
}
