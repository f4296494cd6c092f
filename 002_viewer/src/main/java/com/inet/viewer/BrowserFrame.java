package com.inet.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Ein einfacher HTML-Browser.
 * 
 * <br/>
 */
public final class BrowserFrame extends JFrame {
	
	/** Leitet alle Events weiter an die entsprechende Oberflaechen-Komponente. */
	private EventHandler eventHandler;
	/** HTML Anzeige. */
	private JEditorPane htmlPane;
	/** Aktuelle URL. */
	private URL currentUrl;
	/** Die Daten des Browsers. */
	private HTMLDocument document;
	/** Button für "Rückwärts". */
	private JButton backButton;
	/** Button für "Vorwärts". */
	private JButton forwardButton;
	/** Eingabefeld. */
	private JTextField addressField;
	/** Liste der Seiten, die ein Zurueck ermoeglichen. */
	private Vector backHistory;
	/** Liste der Seiten, die ein Vorwaerts ermoeglichen. */
	private Vector forwardHistory;

	/**
	 * Erzeugt einen neuen BrowserFrame, legt die gesamte grafische
	 * Benutzeroberfläche an und initialisiert alle Felder.
	 */
	public BrowserFrame() {
		// initState must run first because buildUi registers the event handler it creates.
		this.initState();
		this.buildUi();
	}

	/**
	 * Zeige eine Webseite im Java-Browser.
	 * 
	 * @param u
	 *            Die Adresse oder der Dateiname der Webseite, die angezeigt
	 *            werden soll.
	 */
	public final void show(final URL u) {
		// currentUrl is set even for null. A null URL only shows the window and brings it to the
		// front.
		currentUrl = u;
		if (currentUrl != null) {
			// Trage Seite in History ein und leere Forward
			backHistory.add(u);
			// A new navigation discards every forward entry.
			forwardHistory.clear();

			loadPage(u);
			// The current page is always the last element of backHistory, so going back needs at
			// least two entries.
			backButton.setEnabled(backHistory.size() >= 2);
			forwardButton.setEnabled(false);
		}
		if (!isVisible()) {
			setVisible(true);
		}
		toFront();
	}

	/**
	 * Initialisiert alle Felder.
	 */
	private void initState() {
		//umleitung des Eventhandlings, dadurch wird dieser garnicht mehr sichtbar
		this.eventHandler = new EventHandler();
		this.backHistory = new Vector();
		this.forwardHistory = new Vector();
		this.document = null;
	}

	/**
	 * Erstellt und initialisiert die grafische Benutzeroberfläche des
	 * Java-Browsers.
	 */
	private void buildUi() {
		this.htmlPane = new JEditorPane();
		this.backButton = new JButton("<<");
		this.forwardButton = new JButton(">>");
		this.addressField = new JTextField();

		// Buttons vorerst nicht aktivieren
		this.backButton.setEnabled(false);
		this.forwardButton.setEnabled(false);

		// Erstelle Panel für Anzeige
		this.htmlPane.setEditable(false);
		this.htmlPane.setBorder(BorderFactory
				.createBevelBorder(BevelBorder.LOWERED));
		this.htmlPane.setContentType("text/html");
		// The cast on the next line relies on this HTML kit having created the document.
		this.htmlPane.setEditorKit(new ReportEditorKit(this));
		this.document = (HTMLDocument) this.htmlPane.getDocument();
		this.document.setAsynchronousLoadPriority(5);
		this.document.setPreservesUnknownTags(false);
		this.document.setTokenThreshold(1000);

		// Konstruiere Fenster
		this.getContentPane().setLayout(new BorderLayout());

		final JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 4, 4));
		buttonPanel.add(this.backButton);
		buttonPanel.add(this.forwardButton);

		final JPanel controlPanel = new JPanel(new BorderLayout(4, 0));
		controlPanel.add(buttonPanel, BorderLayout.WEST);
		controlPanel.add(this.addressField, BorderLayout.CENTER);
		controlPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		final JScrollPane hscroll = new JScrollPane(this.htmlPane);
		hscroll.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		// Fuege Oberflaechenkomponenten ein
		this.getContentPane().add(controlPanel, BorderLayout.NORTH);
		this.getContentPane().add(hscroll, BorderLayout.CENTER);

		// Default Fenstereinstellungen
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setSize(640, 480);

		// Eventhandling
		this.htmlPane.addHyperlinkListener(this.eventHandler);
		this.addressField.addKeyListener(this.eventHandler);
		this.backButton.addActionListener(this.eventHandler);
		this.forwardButton.addActionListener(this.eventHandler);
		this.addWindowListener(this.eventHandler);
	}

	/**
	 * Bewegt das Browser-Fenster eine Seite nach vorne in der History.
	 */
	public final void goForward() {
		if (this.forwardHistory.size() > 0) {
			// forwardHistory works as a stack, and its last element is the next page to show.
			URL goto_ = (URL) this.forwardHistory.elementAt(this.forwardHistory.size() - 1);
			this.backHistory.add(goto_);
			this.forwardHistory.removeElementAt(this.forwardHistory.size() - 1);
			this.forwardButton.setEnabled(this.forwardHistory.size() > 0);
			this.backButton.setEnabled(true);
			this.loadPage(goto_);
		}
	}

	/**
	 * Bewegt das Browser-Fenster eine Seite nach hinten in der History.
	 */
	public final void goBack() {
		if (this.backHistory.size() > 1) {
			// The target is the second to last entry. The current page, the last entry, moves to
			// forwardHistory.
			URL goto_ = (URL) this.backHistory.elementAt(this.backHistory.size() - 2);
			this.forwardHistory.add(this.backHistory.elementAt(this.backHistory.size() - 1));
			this.backHistory.removeElementAt(this.backHistory.size() - 1);
			this.backButton.setEnabled(this.backHistory.size() > 1);
			this.forwardButton.setEnabled(true);
			this.loadPage(goto_);
		}
	}

	/**
	 * Laedt die mittels <code>URL</code> referenzierte Webseite.
	 * 
	 * @param u
	 *            <code>URL</code> der anzuzeigenden Seite.
	 */
	private void loadPage(final URL u) {
		try {
			if (u != null) {
				// The address field is updated only when setPage throws nothing.
				this.htmlPane.setPage(u);
				this.addressField.setText(u.toExternalForm());
				this.addressField.setForeground(Color.black);
			}
		} catch (UnknownHostException uhe) {
			// An unknown host only turns the address red and leaves the page as it was. Any other
			// failure replaces the page with an error page.
			this.addressField.setForeground(Color.red);
		} catch (Throwable t) {
			this.showError(t);
		}
	}

	/**
	 * Zeigt im Browser Fenster eine Fehlermeldung an.
	 * 
	 * @param e
	 *            Die Ausnahme die behandelt werden soll.
	 */
	private void showError(final Throwable e) {
		// Meldung maskieren, damit sie nicht als HTML interpretiert wird
		final String message = String.valueOf(e.getLocalizedMessage())
				.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		final StringBuffer errorHtml = new StringBuffer();
		errorHtml.append("<html>");
		errorHtml.append("<head><title>ERROR</title></head>");
		errorHtml.append("<body>");
		errorHtml.append("<h3>");
		errorHtml.append("ERROR: " + message);
		errorHtml.append("</h3>");
		errorHtml.append("</body>");
		errorHtml.append("</html>");
		this.htmlPane.setText(errorHtml.toString());
	}

	/**
	 * Behandelt alle Events des Browser Fensters.
	 */
	private final class EventHandler extends WindowAdapter
	implements KeyListener, HyperlinkListener, ActionListener {
		
		/** Zugriff auf den umgebenden Browser Frame. */
		private final BrowserFrame owner = BrowserFrame.this;
		
		/**
		 * Watcht Nutzerinteraktion mit der Oberflaeche.
		 */
		public void keyTyped(final KeyEvent e) {
			// Only Enter triggers navigation. Other typed characters are ignored.
			if (e.getKeyChar() == '\n') {
				try {
					String uText = this.owner.addressField.getText();

					// erzeuge Url
					if (uText.indexOf(':') == -1) {
						uText = "http://" + uText;
					}

					final URL u = new URL(uText);
					this.owner.addressField.setForeground(Color.black);

					// lade webseite
					this.owner.show(u);
				} catch (MalformedURLException mue) {
					this.owner.addressField.setForeground(Color.red);
				}
			}
		}

		/**
		 * Leere Implementierung, um <code>KeyListener</code> erfuellen zu
		 * koennen
		 * 
		 * @see #keyTyped(KeyEvent)
		 */
		public void keyPressed(final KeyEvent e) {
			// nothing to do here
		}

		/**
		 * Leere Implementierung, um <code>KeyListener</code> erfuellen zu
		 * koennen
		 * 
		 * @see #keyTyped(KeyEvent)
		 */
		public void keyReleased(final KeyEvent e) {
			// nothing to do here
		}

		/**
		 * Watcht Interaktion mit einem Hyperlink.
		 * 
		 * @param e
		 *            Hyperlink Event Quelle
		 */
		public void hyperlinkUpdate(final HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				if (e instanceof HTMLFrameHyperlinkEvent) {
					// Frame links are handled inside the document and never go through show, so
					// they add no history entry.
					this.owner.document.processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
				} else {
					// Ordinary links go through show, which adds a history entry and clears the
					// forward list.
					this.owner.show(e.getURL());
				}
			}
		}

		/**
		 * Watcht Nutzerinteraktion mit Navigationsbuttons der Oberflaeche des Browser Fensters
		 */
		public void actionPerformed(final ActionEvent e) {
			Object src = e.getSource();
			if (src == this.owner.forwardButton) {
				this.owner.goForward();
			} else if (src == this.owner.backButton) {
				this.owner.goBack();
			}
		}

		/**
		 * Watcht Nutzerinteraktion mit der Oberflaeche des Browser Fensters
		 * 
		 * @param ev
		 *            <code>WindowEvent</code> Quelle
		 */
		public void windowClosing(final WindowEvent ev) {
			// The window is hidden, not disposed.
			this.owner.setVisible(false);
		}
	}
}
