/*
 * A prompt input that offers its Swing panel and a text-returning input check.
 */
package com.inet.viewer;

import javax.swing.JPanel;

interface PromptComponent {
	
	public JPanel getPanel();

	public String validateInput();
}
