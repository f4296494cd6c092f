package com.inet.viewer;

/**
 * ViewerException provides an exception type for the usage with viewers.
 */
public class ViewerException extends RuntimeException {

    /**
     * The message-only and prompt constructors leave these location fields at 0 or null.
     */
    int errorCode, line;

    String source, section;

    String file, function, details;
    
    private PromptData[] prompts = null;
    
    private boolean needPrompts = false;

    /**
     * Shared base for the detailed constructors. Each public variant then adds either details or a
     * cause.
     */
    private ViewerException(final int errorCode, final String message, final String source, final String section, final String file, final String function, final int line) {
        super(message);
		this.errorCode = errorCode;
		this.source = source;
		this.section = section;
		this.file = file;
		this.function = function;
		this.line = line;
    }
    
    public ViewerException(final int errorCode, final String message, final String source, final String section, final String file, final String function, final int line, final String details) {
        this(errorCode, message, source, section, file, function, line);
        
        this.details = details;
    }
    
    public ViewerException(final int errorCode, final String message, final String source, final String section, final String file, final String function, final int line, final Throwable cause) {
        this(errorCode, message, source, section, file, function, line);
        
        // initCause is allowed here because super(message) sets no cause.
        initCause(cause);
    }
    

	/**
	 * Constructs a ViewerException with the specified message.
	 * 
	 * @param msg
	 *            the message
	 */
	public ViewerException(final String msg) {
		super(msg);
	}

	/**
	 * Constructs a ViewerException with the specified cause and msg.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public ViewerException(final String message, final Throwable cause) {
		super(message,cause);
	}

    /**
     * Constructs a ViewerException with the specified cause and msg.
     * 
     * @param cause
     *            the cause or an other ViewerException
     * @return the ViewerException with this cause
     */
    public static ViewerException createViewerException(final Throwable cause) {
        // An existing ViewerException is returned unchanged, keeping its stack trace and prompts.
        if(cause instanceof ViewerException) {
            return (ViewerException)cause;
        }
        return new ViewerException(messageOf(cause), cause);
    }

    /**
     * Constructs a ViewerException with a new cause and a appended msg. The original ViewerException
     * is used a base, if possible with all locations of the stack trace.
     * 
     * @param message
     *            the message
     * @param cause
     *            the cause or an other ViewerException
     * @return the ViewerException with this message
     */
    public static ViewerException createViewerExceptionWithMessage(final String message, final Throwable cause) {
        // The new message comes first, then a line break and the old message. Code, location and
        // details are copied, but not the cause or prompts.
        if(cause instanceof ViewerException) {
            ViewerException vr = (ViewerException)cause;
            return new ViewerException(vr.errorCode, message+"\n"+vr.getMessage(), vr.source, vr.section, vr.file, vr.function, vr.line, vr.details);
        }
        return new ViewerException(message, cause);
    }

    /**
     * Uses the simple class name when the message is null, shorter than 20 characters or a single
     * word. For example, "timeout" on an IOException becomes "IOException: timeout".
     */
    static final String messageOf(final Throwable t) {
        String message = t.getMessage();
        if(message == null || message.length() < 20 || message.indexOf(' ') < 0) { // no useful message
            String name = t.getClass().getName();
            name = name.substring(name.lastIndexOf('.')+1);
            // The viewer's own types keep their bare message, or "" when it is null.
            if(name.equals("ViewerException") || name.equals("ReportException")) {
                return message != null ? message : "";
            }
            message = message != null ? (name+": "+message) : name;
        }
        return message;
    }
    
    /**
	 * Constructs a ViewerException which requests the given prompts.
	 * 
	 * @param prompts
	 *            the prompts that are needed
	 */
	public ViewerException(final PromptData[] prompts) {
		// The fixed message marks a prompt request. isNeedPrompts tells it apart.
		super("NeedsPrompts");

		setPrompts(prompts);
		setNeedPrompts(true);

		ViewerUtils.logDebug("Creating Viewer Exception - PROMPTS!");
	}

	/**
	 * Sets the Prompts of this ViewerException
	 * 
	 */
	public void setPrompts(PromptData[] prompts) {
		this.prompts = prompts;
	}

	/**
	 * Returns the Prompts of this ViewerException
	 */
	public PromptData[] getPrompts() {
		return prompts;
	}

	/**
	 * Sets whether this ViewerException needs prompts.
	 * 
	 */
	public void setNeedPrompts(boolean needPrompts) {
		this.needPrompts = needPrompts;
	}

	/**
	 * Returns whether this ViewerException needs prompts.
	 */
	public boolean isNeedPrompts() {
		return needPrompts;
	}

}
