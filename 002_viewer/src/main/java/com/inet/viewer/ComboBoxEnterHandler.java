package com.inet.viewer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Handles the case where the user typed into a combo box and hit enter in order
 * to press the default button of the root pane.
 */
final class ComboBoxEnterHandler extends KeyAdapter implements ActionListener {
    /**
     * The combo box whose editor text is committed before the default button is clicked.
     */
    private JComboBox comboBox;
    
    public ComboBoxEnterHandler(JComboBox comboBox) {
        this.comboBox = comboBox;
    }
    /**
     * Fire the action associated with the default button of the current root
     * pane.
     */
    public final void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            handleEnter(keyEvent);
        }
    }
    /**
     * Handles the action event of the combo box.
     */
    public final void actionPerformed(ActionEvent actionEvent) {
        // Any action event of the combo box goes the same way as the Enter key.
        handleEnter(actionEvent);
    }
    /**
     * Fire the application for the default button only if the combo box pop-up
     * is not open.
     * 
     * @param eventObject the key event or the action event of the combo box.
     */
    private void handleEnter(EventObject eventObject) {
        // No root pane means no default button, so nothing happens.
        Component component = (Component) eventObject.getSource();
        JRootPane rootPane = SwingUtilities.getRootPane(component);
        if (rootPane != null) {
            AbstractButton defaultButton = rootPane.getDefaultButton();
            // While the popup is open, Enter selects from the list and must not click the button.
            if (defaultButton != null && !comboBox.isPopupVisible()) {
                Object i = comboBox.getEditor().getItem();
                // The typed editor text becomes the selected item first, so the button's action
                // sees it.
                comboBox.setSelectedItem(i);
                defaultButton.doClick();
            }
        }
    }
}
