package com.inet.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;

import com.inet.viewer.widgets.DropDownButtonToolBar;

public final class WindowUtil extends ViewerUtils {
	
  /**
   *  Creates a button for the given action
   * 
   * @param action the action's action command is used as button name
   * @return the created button
   */
  public static JButton createButton(Action action) {
    JButton button = new JButton(action);
    styleButton(button, action);
    return button;
  }
  /**
   *  Creates a toggle button for the given action
   * 
   * @param action the action's action command is used as button name
   * @return the created button
   */
  public static JToggleButton createToggleButton(Action action) {
    JToggleButton button = new JToggleButton(action);
    styleButton(button, action);
    return button;
  }


	/**
	 * The name comes from the action command, and the text is emptied.
	 */
	private static void styleButton(AbstractButton button, Action action) {
		button.setName((String) action.getValue( Action.ACTION_COMMAND_KEY ));
    button.setText("");
    button.setRolloverEnabled(true);
    button.setBorder(createRolloverBorder());
	}

  /**
   * Colors are read from the current look and feel on each call, so only buttons created later
   * follow a change.
   */
  private static CompoundBorder createRolloverBorder()
  {
    UIDefaults defaults = UIManager.getLookAndFeelDefaults();
    return new CompoundBorder(
                              new BasicBorders.RolloverButtonBorder(defaults.getColor("controlShadow"), 
                                                                    defaults.getColor("controlDkShadow"), 
                                                                    defaults.getColor("controlHighlight"), 
                                                                    defaults.getColor("controlLtHighlight")), new EmptyBorder(1, 1, 1, 1));
  }


	static DropDownButtonToolBar createActionPanel(ArrayList mi, Action menuAction)
	{
		return new DropDownButtonToolBar( mi, menuAction);
	}

	static JToolBar createToolBar()
	{
		JToolBar tb = new JToolBar();
    tb.setFloatable(false);
    tb.setRollover(true);
    tb.setOpaque( false );
		tb.setBorderPainted( false );
		tb.setBorder(null);
		return tb;
	}


	/**
	 * Multiple values take precedence over ranges. getType() % 128 keeps the low part; 137 gives
	 * 9. Types 9 and 15 go to the date panel only when null is allowed.
	 */
	public static PromptComponent createPrompt(JDialog frame, PromptData data) {
		if (data.isMultipleAllowed()) {
			return new PromptValuePanel(frame, data);
		}
		if (data.isRange()) {
			int type = data.getType() % 128;
			if ((type == 9 || type == 15) && data.allowNull) {
				return new DatePromptPanel(frame, data);
			}
			
			return new RangePromptPanel(frame, data);
		}
		return createPromptByType(frame, data);
	}


	/**
	 * Creates the component for a single value of the given PromptData, depending on its type.
	 * 
	 * @param frame the dialog that shows the prompt
	 * @param data the prompt data
	 * @return the created component
	 */
	public static PromptPanel createPromptByType(JDialog frame, PromptData data) {
		// The switch uses the type % 128, so 137 is handled as 9.
		switch (data.getType() % 128) {
		case 6:
		case 7:
			return new PromptPanel(frame, data);
		case 8:
			return new PromptDialog(frame, data);
		case 9:
			return new DatePrompt(frame, data);
		case 10:
		case 15:
			return new DatePrompt(frame, data);
		default:
			return new PromptPanel(frame, data);
		}
	}



	/**
	 * Returns the component itself or its nearest ancestor that is a Frame or a Dialog. If there is none,
	 * JOptionPane.getRootFrame() is returned.
	 * 
	 * @param component
	 * @return a Window
	 */
	public final static Window findWindow( Component component ) {
		// Walks up the parent chain; reaching null yields the root frame.
		if (component == null) {
			return JOptionPane.getRootFrame();
		}
		if (component instanceof Frame || component instanceof Dialog) {
			return (Window) component;
		}
		return findWindow( component.getParent() );
	}



  /**
   * Creates a JDialog with an optional parent.
   * 
   * @param component the start for the search for the ancestor
   * @param title
   * @return the new JDialog
   */
  public static JDialog createDialog(Component component, String title) {
    // The search starts at the component's parent, so the component must not be null. The dialog
    // is modal unless it falls back to the hidden frame.
    JDialog dialog;
    Window parent = findParentWindow(component);
    if (parent instanceof Frame) {
      dialog = new JDialog((Frame) parent, title, parent != hiddenFrame);
    } else {
      dialog = new JDialog((Dialog) parent, title, true);
    }
    dialog.setModal(parent != hiddenFrame);
    return dialog;
  }

  private static Window findParentWindow(Component component) {
    Window parent = null;
    Container p = component.getParent();
    while (p != null) {
      if (p instanceof Frame || p instanceof Dialog) {
        parent = (Window) p;
        if (!parent.isDisplayable()) {
          // Create the peer if it does not exist yet
          p.addNotify();
        }
        break;
      }
      p = p.getParent();
    }
    if( parent == null ) {
      parent = getHiddenFrame();
    }
    return parent;
  }


  /**
   * Sorts the "Ok" and "Cancel" buttons in the order used on the current platform.
   * 
   * @param buttons the buttons to sort
   */
  public static void sortButtons( final JButton[] buttons ) {
    // Only an ok/cancel pair is ordered; any other pair compares as equal. On a Mac, ok always
    // goes last.
    Arrays.sort( buttons, new Comparator() {
      
      private boolean mac = System.getProperty("os.name", "").toLowerCase()
          .startsWith("mac");

      private final boolean yesLast = mac ||
                      UIManager.getBoolean("OptionPane.isYesLast");

      private final String okText = Messages.getString("ok");
      private final String cancelText = Messages.getString("cancel");

      /**
       * @return 1 or 2 for ok and cancel, depending on the platform order, and -1 for the rest
       */
      private int rank(JButton button) {
        String text = button.getText();
        if (okText.equals(text)) {
          return yesLast ? 2 : 1;
        } else if (cancelText.equals(text)) {
          return yesLast ? 1 : 2;
        }
        return -1;
      }
      
      @Override
      public int compare(Object o1, Object o2) {
        int rank1 = rank((JButton)o1);
        int rank2 = rank((JButton)o2);
        if (rank1 != -1 && rank2 != -1) {
          return rank1 - rank2;
        }
        return 0;
      }
    } );
  }
  
  /**
   * @return text of the keystroke including modifiers
   */
  public static String keyStrokeText(KeyStroke action) {
      String text = "";
      if (action != null) {
        int modi;
        if ((modi = action.getModifiers()) > 0) {
          text = KeyEvent.getKeyModifiersText(modi)+"+";
        }
        int key;
        if ((key = action.getKeyCode()) != KeyEvent.VK_UNDEFINED) {
          text += KeyEvent.getKeyText(key);
        } else {
          text += action.getKeyChar();
        }
      }
      return text;
  }

}
