package com.inet.viewer;

/**
 * Interface definition for a component replacing the default
 * prompt editing area for primitve values within the prompt panel.
 */
public interface CustomPromptEditor extends ViewerComponent {
	/**
	 * Sets a value that should be edited by this <code>CustomPromptEditor</code>.
	 * 
	 * @param  currentValue  The current value that should be edited by this
	 *  <code>CustomPromptEditor</code>. You should be ready to accept a null value.
	 */
	public void setValue(Object currentValue);
	
	/**
	 * Returns the value that has been edited or set previously to this
	 * <code>CustomPromptEditor</code>.
	 * 
	 * @return Object  The new value that is currently edited by this
	 * <code>CustomPromptEditor</code>, or <b>null</b> if this value is invalid, not
	 * entered at all or not supported by this implementation. In any case you should be
	 * ready to accept a null value here.
	 */
	public Object getValue();
}
