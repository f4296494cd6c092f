/*
 * Shows the current page in an editable field and the total page count in a read-only field beside
 * it. Pressing Enter in the editable field asks the viewer's current report view to go to the
 * typed page. Page numbers are stored even while the panel is disabled, but text is written only
 * while it is enabled. setEnabled(true) writes both fields from the stored values. Invalid input
 * and lost focus put a page number back instead of leaving the typed text.
 */
package com.inet.viewer.widgets;

import com.inet.viewer.ReportView;
import com.inet.viewer.ReportViewer;
import com.inet.viewer.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class PageNavigator extends JPanel implements ActionListener {
    private int currentPage;
    private int maxPage;
    private JTextField currentPageField;
    private JTextField totalPagesField;
    private ReportViewer viewer;
    private String separator;
    private String unknownTotalText;

    public PageNavigator(ReportViewer reportviewer) {
        currentPage = 0;
        currentPageField = new JTextField();
        totalPagesField = new JTextField();
        separator = "/";
        unknownTotalText = "";
        viewer = reportviewer;
        buildUI();
    }

    private void buildUI() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createLoweredBevelBorder());
        currentPageField.setMinimumSize(new Dimension(40, 20));
        currentPageField.setPreferredSize(new Dimension(40, 20));
        // TRAILING alignment for the current page and LEADING for the total make the two numbers
        // meet in the middle.
        currentPageField.setHorizontalAlignment(11);
        currentPageField.addActionListener(this);
        currentPageField.setName("Vtf_currentPage");
        currentPageField.setToolTipText(Messages.getString("actions.current_page"));
        currentPageField.addFocusListener(new FocusListener() {
            private final PageNavigator navigator;

            {
                navigator = PageNavigator.this;
            }

            public final void focusGained(FocusEvent focusevent) {
            }

            // Leaving the field without pressing Enter puts back the page the current report view
            // is on.
            public final void focusLost(FocusEvent focusevent) {
                ReportView reportview;
                if((reportview = PageNavigator.getViewer(navigator).getCurrentReportView()) != null)
                    navigator.setCurrentPage(reportview.getCurrentPage());
            }
        });
        totalPagesField.setBorder(null);
        currentPageField.setBorder(null);
        totalPagesField.setMinimumSize(new Dimension(40, 20));
        totalPagesField.setPreferredSize(new Dimension(40, 20));
        totalPagesField.setHorizontalAlignment(10);
        totalPagesField.setFocusable(false);
        totalPagesField.setBackground(currentPageField.getBackground());
        currentPageField.setOpaque(false);
        totalPagesField.setOpaque(false);
        totalPagesField.setName("Vtf_totalPages");
        totalPagesField.setToolTipText(Messages.getString("actions.total_pages"));
        // The total field gets whatever mouse listeners the current-page field has at this point,
        // so mouse handling on it matches the editable field.
        MouseListener amouselistener[] = currentPageField.getMouseListeners();
        for(int i = 0; i < amouselistener.length; i++)
            totalPagesField.addMouseListener(amouselistener[i]);

        // The current-page field is anchored WEST and stretched horizontally. The total field is
        // anchored EAST at its own size.
        add(currentPageField, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(0, 0, 0, 0), 0, 0));
        add(totalPagesField, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(0, 0, 0, 0), 0, 0));
        // The panel starts disabled, so both fields stay empty until setEnabled(true).
        setEnabled(false);
        setBackground(Color.WHITE);
    }

    /**
     * 0x7fffffff (Integer.MAX_VALUE) marks an unknown total and shows unknownTotalText. Text
     * changes only while enabled. setEnabled(true) writes the text the same way.
     */
    public final void setTotalPages(int i) {
        maxPage = i;
        if(isEnabled()) {
            if(i != 0x7fffffff)
                totalPagesField.setText(separator + " " + maxPage);
            else
                totalPagesField.setText(separator + " " + unknownTotalText);
        }
    }

    public final void setCurrentPage(int i) {
        currentPage = i;
        if(isEnabled())
            currentPageField.setText(currentPage + "");
    }

    public final void actionPerformed(ActionEvent actionevent) {
        String s = currentPageField.getText();
        try {
            int i;
            // Only pages 1..maxPage are sent to the view. With 12 pages, "5" goes to page 5, while
            // "0", "13" or "abc" put the last known page back.
            if((i = Integer.parseInt(s)) <= maxPage && i > 0) {
                viewer.getCurrentReportView().goToPage(i);
                return;
            }
        } catch(NumberFormatException _ex) {
            currentPageField.setText(currentPage + "");
            return;
        }
        currentPageField.setText(currentPage + "");
    }

    public final void setEnabled(boolean flag) {
        // super.setEnabled must run first because setTotalPages writes text only when isEnabled()
        // is true.
        super.setEnabled(flag);
        currentPageField.setEnabled(flag);
        totalPagesField.setEnabled(flag);
        currentPageField.setText(flag ? currentPage + "" : "");
        if(flag)
            setTotalPages(maxPage);
        else
            totalPagesField.setText("");
    }

    static ReportViewer getViewer(PageNavigator pagenavigator) {
        return pagenavigator.viewer;
    }
}
