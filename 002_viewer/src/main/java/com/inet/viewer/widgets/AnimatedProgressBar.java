/*
 * Draws a progress bar in one of two modes chosen by the animating flag: a fill in proportion to
 * value over maximum with a text label, or a 10 px block that moves across the bar. Setters store
 * their value, rebuild the label through updateText and repaint. While animating, a Swing timer
 * only triggers repaints. The block's position is read from the clock in computeOffset, so it
 * follows real time whatever the repaint rate.
 */
package com.inet.viewer.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RectangularShape;

import javax.swing.JPanel;
import javax.swing.Timer;

public class AnimatedProgressBar extends JPanel {
    private Color fillColor;
    private Color borderColor;
    private int animationStyle;
    private int textMode;
    private boolean animating;
    private int value;
    private int maximum;
    private String unitText;
    private String separator;
    /**
     * Fires every 35 ms. It is created in initTimer and started or stopped by setAnimating and
     * setMaximum.
     */
    Timer timer;
    private String displayText;
    private String emptyText;
    private int textX;
    private int textY;
    private int period;

    public AnimatedProgressBar() {
        fillColor = new Color(45, 130, 230);
        borderColor = new Color(20, 80, 150);
        animationStyle = 0;
        textMode = 1;
        animating = false;
        unitText = "";
        separator = "/";
        emptyText = "";
        period = 2500;
        initTimer();
    }

    void initTimer() {
        timer = new Timer(35, new ActionListener() {
            private final AnimatedProgressBar bar;

            {
                bar = AnimatedProgressBar.this;
            }

            public final void actionPerformed(ActionEvent actionevent) {
                bar.repaint();
                // The timer stops itself once the bar has no root pane, for example after the bar
                // is removed from its window.
                if(bar.getRootPane() == null)
                    bar.timer.stop();
            }
        }
);
        setMinimumSize(new Dimension(100, 25));
        setPreferredSize(new Dimension(100, 25));
        setMaximumSize(new Dimension(100, 25));
    }

    public final void stopTimer() {
        if(timer != null)
            timer.stop();
    }

    public final void setAnimating(boolean flag) {
        animating = flag;
        if(flag)
            timer.start();
        else
            timer.stop();
    }

    public final void setValue(int i) {
        value = i;
        updateText();
        repaint();
    }

    public final int getValue() {
        return value;
    }

    public final void setMaximum(int i) {
        maximum = i;
        updateText();
        // While animating, a maximum of 0 stops the timer and any other value restarts it. Paint
        // draws nothing beyond the background for a maximum of 0.
        if(animating) {
            if(i == 0)
                timer.stop();
            else
            if(!timer.isRunning())
                timer.start();
        }
        repaint();
    }

    public final int getMaximum() {
        return maximum;
    }

    public final void setTextMode(int i) {
        textMode = i;
    }

    public final void setUnit(String s) {
        unitText = s;
        updateText();
    }

    public final void setSeparator(String s) {
        separator = s;
        updateText();
    }

    public final void setColors(Color color, Color color1) {
        fillColor = color;
        borderColor = color1;
    }

    public void paint(Graphics g) {
        super.paint(g);
        if(maximum == 0)
            return;
        Insets insets = getInsets();
        int i = getHeight() - insets.top - insets.bottom - 1;
        int j;
        int k;
        String s;
        if(animating) {
            j = 10;
            k = computeOffset();
            s = emptyText;
        } else {
            if(maximum < value)
                return;
            // The fill width scales the inner width by value/maximum. For example, value 30,
            // maximum 60, width 101 and no insets give 30*100/60 = 50 px.
            j = value * ((getWidth() - 1) - insets.left - insets.right) / maximum;
            k = insets.left;
            s = displayText;
        }
        g.setColor(fillColor);
        g.fillRect(k, insets.top, j, i);
        g.setColor(borderColor);
        g.drawRect(k, insets.top, j, i);
        g.setColor(Color.BLACK);
        RectangularShape rectangularshape = g.getFontMetrics().getStringBounds(s, g);
        textX = (int)((getWidth() - insets.left - insets.right - 1) - rectangularshape.getWidth()) / 2;
        // This baseline centres the text vertically: with i = 24 and a text height of 16 it is 24
        // - 4 = 20.
        textY = i - (int)(i - rectangularshape.getHeight()) / 2;
        g.drawString(s, textX, textY);
    }

    final void updateText() {
        if(!animating) {
            switch(textMode) {
            case 0:
                // Mode 0 shows a percentage, so 30 of 60 gives "50%". Mode 1 gives "30 KB/60 KB"
                // with unit KB. Mode 2 keeps the previous text.
                displayText = (int)(value * 100F / maximum) + "%";
                break;

            case 1:
                displayText = value + " " + unitText + separator + maximum + " " + unitText;
                break;

            case 3:
                displayText = emptyText;
                break;

            case 2:
            default:
                break;
            }
            repaint();
        }
    }

    private int computeOffset() {
        int i = getWidth() - getInsets().right - getInsets().left - 10;
        int j = 0;
        switch(animationStyle) {
        case 0:
            int k = (int) (System.currentTimeMillis());
            // A sine with a period of period ms (6.28 is close to 2π) is mapped from -1..1 onto
            // 0..i, so the block swings smoothly between both ends.
            double d = Math.sin(6.2800000000000002D * (double)(k % period) / (double)period);
            j = (int)((d / 2D + 0.5D) * (double)i);
            break;

        case 1:
            int l = (int)(System.currentTimeMillis() % (long)period);
            // The time within the cycle is scaled to 0..2i, and its distance from i runs from i
            // down to 0 and back. For example, i = 90 at 625 ms into 2500 gives 45.
            l = (int)((long)(2 * i) * l) / period;
            j = Math.abs(l - i);
            break;

        case 2:
            i -= 5;
            float fraction = (float)(System.currentTimeMillis() % (long)period) / (float)period;
            int i1 = (int)(fraction * 2.0 * i);
            // Rounding down to a multiple of 10 makes the block jump in 10 px steps. For example,
            // range 85 at half a cycle goes 85, 80, -5, -10, giving offset 10.
            i1 = (i1 / 10) * 10;
            i1 = i1 - i;
            i1 -= 5;
            j = Math.abs(i1);
            break;

        case 3:
            i += 10;
            int j1 = (int)(System.currentTimeMillis() % (long)period);
            int k1 = (int)((long)j1 * (long)i * 2L) / period;
            // Without abs the offset runs from -i to +i, so the block enters from the left,
            // crosses the bar and leaves to the right once per cycle.
            k1 = k1 - i;
            j = k1;
            break;
        }
        return j;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        timer.stop();
    }
}
