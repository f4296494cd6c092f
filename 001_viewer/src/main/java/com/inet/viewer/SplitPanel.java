package com.inet.viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Lays out the left component, a draggable divider and the right component in one GridBag row.
 * Without a left component, only the right one is added and no drag handlers exist.
 */
final class SplitPanel extends Panel {

  Component leftComponent;

  Panel divider;

  Component rightComponent;

  private int leftX; // left edge of left component in pixels

  private int unit = 2;

  private int minX = unit; // the left edge of drag area in pixels

  private int maxX = 10 * unit; // the right edge of drag area in pixels

  private boolean dragging = false;

  private int dividerX; // the divider line location in pixels

  private GridBagLayout layout;

  private GridBagConstraints constraints;

  SplitPanel(ReportViewerBean core, Component leftComponent, Component rightComponent) {
    this.leftComponent = leftComponent;
    this.rightComponent = rightComponent;

    // Use a grid bag layout.
    layout = new GridBagLayout();
    this.setLayout(layout);

    this.setBackground(Color.white);
    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    // Set up the left components constraints :
    if (leftComponent != null) {
      constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.BOTH;
      // Weights of 0.1 and 0.9 share extra width 1 to 9 between the left and right components.
      constraints.weightx = 0.1;
      constraints.weighty = 1.0;
      constraints.insets = new Insets(0, 0, 0, 2);
      layout.setConstraints(leftComponent, constraints);
      this.add(leftComponent);
      this.leftX = leftComponent.getBounds().x;
      this.dividerX = leftComponent.getBounds().x + leftComponent.getBounds().width;

      // Set up divider
      divider = new Panel();
      divider.setBackground(core.getBackground());

      constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.VERTICAL;
      constraints.weighty = 1.0;
      // ipadx widens the divider 3 pixels beyond its minimum width.
      constraints.ipadx = 3;
      layout.setConstraints(divider, constraints);
      this.add(divider);

    }

    // Set up the right components constraints:
    constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 0.9;
    constraints.weighty = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(rightComponent, constraints);
    this.add(rightComponent);

    // Drag event handlers for the divider
    final MouseAdapter mouseAdapter = new MouseAdapter() {

      public final void mousePressed(MouseEvent e) {
        startDrag(e);
      }

      public final void mouseReleased(MouseEvent e) {
        endDrag();
      }

      public final void mouseEntered(MouseEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
      }

      public final void mouseExited(MouseEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    };

    // Drag event handlers for the divider
    final MouseMotionAdapter mouseMotionAdapter = new MouseMotionAdapter() {

      public final void mouseDragged(MouseEvent e) {
        dragDivider(e);
      }
    };

    // Set up drag event handlers :
    if (leftComponent != null) {
      divider.addMouseListener(mouseAdapter);
      divider.addMouseMotionListener(mouseMotionAdapter);
    }

    // Layout is requested right away so the components get their bounds before first use.
    this.doLayout();
  }

  /** Initialize for a drag. */
  protected final void startDrag(MouseEvent e) {
    // Ignore drag if not in the divider.
    if (!divider.contains(e.getX(), e.getY())) {
      // Presses outside the divider start no drag.
      return;
    }

    ((ReportTree) leftComponent).setSelectedNode(null);

    dragging = true;
    leftX = leftComponent.getBounds().x;
    dividerX = divider.getBounds().x;

    // Compute the drag limits.
    minX = leftX + this.unit;
    // The divider may move from 2 pixels past the left edge to 40 pixels short of the panel width.
    // A panel 600 wide at x 0 allows 2 to 560.
    maxX = leftX + this.getBounds().width - (this.unit * 20);
  }

  /** Perform all operations to end a drag. */
  protected final void endDrag() {
    dragging = false;

    // Compute and set the new component weights, 15 pixels is the
    // divider size
    int width1;
    int width2;
    double split;
    // The left width runs up to the divider. The right component starts 15 pixels after the
    // divider's x, which is taken as its width.
    width1 = divider.getBounds().x - leftComponent.getBounds().x;
    width2 = divider.getBounds().x + 15;
    // The left weight is that start divided by the panel width. A divider at 185 in an 800 panel
    // gives 0.25 and 0.75.
    split = (double) width2 / (double) this.getBounds().width;
    constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = split;
    constraints.weighty = 1.0;
    constraints.insets = new Insets(0, 0, 0, 2);
    layout.setConstraints(leftComponent, constraints);
    constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0 - split;
    constraints.weighty = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(rightComponent, constraints);

    // Cause new bounds to take effect now not wait for next layout
    leftComponent.setBounds(leftComponent.getBounds().x, leftComponent.getBounds().y, width1, leftComponent.getBounds().height);
    leftComponent.repaint();
    rightComponent.setBounds(width2, rightComponent.getBounds().y, this.getBounds().width - width2, rightComponent.getBounds().height);
    rightComponent.repaint();
  }

  /** Drag the divider to the mouse location. */
  protected final void dragDivider(MouseEvent e) {
    // Ignore drag if not dragging :)
    if (!dragging) return;

    // Ignore the drag if the divider has not moved.
    int newX = divider.getBounds().x + e.getX();
    if (newX == dividerX) return;
    if (newX < minX || newX > maxX) return; // limit drag as per the drag area

    // The drag is visualized by immediately resizing the panel of one
    // component and moving the divider.
    leftComponent.setSize(newX - 2, leftComponent.getBounds().height);
    divider.setBounds(newX, rightComponent.getBounds().y, 15, rightComponent.getBounds().height);

    // Remember the divider location
    dividerX = newX;
  }
}
