package com.inet.viewer;

import java.awt.Font;

/**
 * The receiving side of a report render. It supplies render data, the current page, fonts and its
 * busy and done state. It takes back image data, prompts, errors, report data and events, and can
 * be told to clear its current rendering.
 */
public interface ReportViewerCallbacks {

    /**
     * Sets the image data for the rendered report
     * @param resource the image data
     */
    void setImageData(byte[] resource);

    /**
     * Gets the image data for the rendered report
     *
     * @return the rendered report
     */
    byte[] getImageData();

    /**
     * Indicates an error caused when rendering the report
     *
     * @param t the error that occurred
     */
    void setError(Throwable t);

    /**
     * @return the renderData objects needed to render the report
     */
    RenderData getRenderData();

    /**
     * @return the page that is currently being rendered, a 0 based index
     */
    int getCurrentPage();

    /**
     * Accepts the given report data.
     * @param ro the report data
     * @return true if it was accepted
     */
    boolean acceptRecord(ReportOptions ro);

    /**
     * Accepts the given event.
     * @param op the event
     * @return true if the event was accepted
     */
    boolean acceptEvent(LayoutParams op);

    /**
     * @return whether the render has been marked as done
     */
    public boolean isDone();

    /**
     * sets the prompt data for the viewer
     * @param pd the prompts
     */
    public void setPrompts(PromptData[] pd);

    /**
     *
     * @param fontSize
     * @param fontStyle
     * @return a font object representing the font described by fontSize and fontStyle
     */
    public Font getFontFor(int fontSize, int fontStyle);
    /**
     * Clears the current rendering.
     */
    public void clearRender();

    /**
     * @return true if the receiver of the data is busy.
     */
    public boolean isBusy();
}
