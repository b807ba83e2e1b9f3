// Stand-in for the phone's MIDP runtime: Font (com.a.a.bj.l), on java.awt.Font.
package com.a.a.bj;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class l {
    final Font font;
    private final FontMetrics metrics;

    private l(Font font) {
        this.font = font;
        metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
    }

    /** getFont(face, style, size): style 2 is italic; size 8 is small, 0 medium, 16 large. */
    public static l getFont(int face, int style, int size) {
        int px = size == 8 ? 16 : size == 16 ? 22 : 18;
        return new l(new Font(Font.SANS_SERIF, (style & 2) != 0 ? Font.ITALIC : Font.PLAIN, px));
    }

    /** getDefaultFont */
    public static l getDefaultFont() {
        return getFont(0, 0, 0);
    }

    public int getHeight() {
        return metrics.getHeight();
    }

    int getAscent() {
        return metrics.getAscent();
    }

    /** stringWidth */
    public int stringWidth(String s) {
        return metrics.stringWidth(s);
    }

    /** charWidth */
    public int charWidth(char c) {
        return metrics.charWidth(c);
    }
}
