package com.inet.viewer;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * TreeCellRenderer, um die Gruppenansicht zu rendern.
 * 
 */
public final class GroupTreeCellRenderer extends DefaultTreeCellRenderer
implements PropertyChangeListener {

	/** Icon fuer Baumelemente. */
	private static final ImageIcon groupIcon = loadIcon("images/groupnode.gif");
	/** Icon fuer Knoten, wenn der Baum aufgeklappt ist. */
	private static final ImageIcon groupExpandedIcon = loadIcon("images/groupnodeexp.gif");
	/** Icon mit Lupe fuer Knoten vom Typ 3. */
	private static final ImageIcon magnifierIcon = loadIcon("images/groupnode_magnifier.gif");
	
	/** Icon fuer den Wurzelknoten */
	private static final ImageIcon rootIcon = loadIcon("images/rootnode.gif");

	static {
		// Icon wird nur geladen, das Ergebnis nicht verwendet
		loadIcon("images/drilldown_button.gif");
	}
	
	/** Hervorzuhebende Zeile, -1 fuer keine */
	private int highliteRow = -1;
	
	/** Selektierte Hintergrundfarbe */
	private  Color bSelected;
	/** Normale Hintergrundfarbe */
	private  Color bNormal;
	/** Selektierte Textfarbe */
	private  Color tSelected;
	/** Normale Textfarbe */
	private  Color tNormal;
	
	/** Border fuer ein Element, ueber dem sich die Maus befindet */
	private Border highliteBorder = new DashedBorder(groupIcon.getIconWidth());


	/**
	 * Erzeugt einen neu Renderer.
	 */
	public GroupTreeCellRenderer() {
		super();
		// normale Farben laden
		bSelected = copyColor(getBackgroundSelectionColor());
		// Each default color is copied into a new Color when the renderer is built, and a null
		// default becomes fully transparent black.
		bNormal = copyColor(getBackgroundNonSelectionColor());
		tSelected = copyColor(getTextSelectionColor());
		tNormal = copyColor(getTextNonSelectionColor());
	}

	/**
	 * Kopiert eine Farbe mit allen 4 Werten. Wenn die Farbe <code>null</code>
	 * entspricht eine zurueckgegeben, bei der alle Werte auf null gesetzt sind.
	 * 
	 * @param col
	 *            Quellfarbe
	 * @return neue Farbe mit allen 4 Werten
	 */
	private static Color copyColor(final Color col) {
		// A missing color turns into (0,0,0,0) so that setBackground and setForeground below never
		// receive null.
		if (col == null) {
			return new Color(0, 0, 0, 0);
		}
		return new Color(col.getRed(), col.getGreen(), col.getBlue(), col
				.getAlpha());
	}

	/**
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
	 *      java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	public final Component getTreeCellRendererComponent(final JTree tree,
			final Object value, final boolean sel, final boolean expanded,
			final boolean leaf, final int row, final boolean hasFocus) {
		// The superclass first sets the text and its own defaults. The border, colors, opacity and
		// icon set below override what it chose.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);

		// Zeichne schwachen Rahmen, wenn Maus darueber steht
		if (sel || (highliteRow != row)) {
			// Selected rows and rows other than the hovered one get no border. Only the hovered
			// row that is not selected gets the dashed border, shown on normal colors.
			setBorder(null);
			setBackground(sel ? bSelected : bNormal);
			setForeground(sel ? tSelected : tNormal);
		} else {
			setBorder(highliteBorder);
			setBackground(bNormal);
			setForeground(tNormal);
		}
		// A JLabel that is not opaque does not fill its background, so without this the
		// backgrounds set above would not show.
		setOpaque(true);

		// Anhand der Knotenart ein anderes Icon setzen
		if (row == 0) {
			setIcon(rootIcon);
		} else if (isGroupNode(value)) {
			setIcon(magnifierIcon);
		} else {
			setIcon(expanded ? groupExpandedIcon : groupIcon);
		}

		return this;
	}

	/**
	 * Prueft, ob das Benutzerobjekt des Knotens vom Typ 3 ist.
	 * 
	 * @param value
	 *            Knoten
	 * @return ob es sich um einen solchen Knoten handelt
	 */
	private static boolean isGroupNode(final Object value) {
		// Every other row must be a DefaultMutableTreeNode holding a GroupNode. Any other value
		// throws ClassCastException here.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		GroupNode go = (GroupNode) node.getUserObject();
		if (go.getType() == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Laedt ein Icon
	 * 
	 * @param name
	 *            Name einer Ressource relativ zu SwingGroupView
	 * @return Icon oder <code>null</code>, wenn es nicht existiert
	 */
	private static ImageIcon loadIcon(final String name) {
		// The name is resolved relative to the package of SwingGroupView, not of this class.
		URL imageURL = getResourceClass().getResource(name);
		if (imageURL != null) {
			return new ImageIcon(imageURL);
		}
		ViewerUtils.logError(Messages.getString("grouptree.could_not_find_path") + " " + name);
		// A missing resource is only logged, and the caller receives null.
		return null;
	}

	/**
	 * Fuellt die propertyChange-Methode des PropertyChangeListeners aus und
	 * uebernimmt die hervorzuhebende Zeile.
	 * 
	 * @param pe
	 *            Eventobjekt mit den Daten
	 */
	public final void propertyChange(final PropertyChangeEvent pe) {
		// The new value must be an Integer row index, and -1 clears the highlight. It only takes
		// effect when the tree next repaints the rows.
		this.highliteRow = ((Integer) pe.getNewValue()).intValue();
	}


	/** Hilfsfeld fuer {@link #getResourceClass()} */
	static Class resourceClass;


	/**
	 * Returns <code>Class</code> for the class with the specified name,
	 * using the ClassLoader that loaded this current class.
	 */
	private static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class becomes an unchecked error, which may surface while the static icons
			// are being initialized.
			throw new NoClassDefFoundError(e.getMessage());
		}
		}

	/**
	 * Gibt die Klasse zurueck, die fuer das Laden von Resourcen benutzt wird.
	 * 
	 * @return Klasse
	 */
	private static Class getResourceClass() {
		// The class is resolved on first use and then cached in the field.
		if (resourceClass == null) {
			resourceClass = loadClass("com.inet.viewer.SwingGroupView");
		}
		return resourceClass;
	}
}
