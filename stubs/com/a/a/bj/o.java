// Stand-in for the phone's MIDP runtime: Graphics (com.a.a.bj.o), on java.awt.Graphics2D.
// Anchors are MIDP's: 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM, 64 BASELINE; 0 is TOP|LEFT.
package com.a.a.bj;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class o {
    private final Graphics2D g;
    private l font = l.getDefaultFont();

    o(BufferedImage target) {
        g = target.createGraphics();
        g.setColor(Color.BLACK);
        g.setFont(font.font);
    }

    /** setColor(0xRRGGBB) */
    public void setColor(int rgb) {
        g.setColor(new Color(rgb & 0xFFFFFF));
    }

    /** setColor(red, green, blue) */
    public void setColor(int red, int green, int blue) {
        g.setColor(new Color(red & 255, green & 255, blue & 255));
    }

    /** setFont; null is the default font. */
    public void setFont(l f) {
        font = f == null ? l.getDefaultFont() : f;
        g.setFont(font.font);
    }

    /** getFont */
    public l getFont() {
        return font;
    }

    /** fillRect */
    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /** drawRect */
    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    /** setClip */
    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /** drawLine */
    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /** drawArc */
    public void drawArc(int x, int y, int w, int h, int start, int arc) {
        g.drawArc(x, y, w, h, start, arc);
    }

    /** fillArc */
    public void fillArc(int x, int y, int w, int h, int start, int arc) {
        g.fillArc(x, y, w, h, start, arc);
    }

    /** fillRoundRect */
    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        g.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    /** fillTriangle */
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillPolygon(new int[] {x1, x2, x3}, new int[] {y1, y2, y3}, 3);
    }

    private static int left(int x, int w, int anchor) {
        return (anchor & 1) != 0 ? x - w / 2 : (anchor & 8) != 0 ? x - w : x;
    }

    private static int top(int y, int h, int anchor) {
        return (anchor & 2) != 0 ? y - h / 2 : (anchor & 32) != 0 ? y - h : y;
    }

    /** drawImage */
    public void drawImage(p img, int x, int y, int anchor) {
        g.drawImage(img.image, left(x, img.getWidth(), anchor), top(y, img.getHeight(), anchor), null);
    }

    /** drawString */
    public void drawString(String s, int x, int y, int anchor) {
        int baseline = (anchor & 64) != 0 ? y
                : (anchor & 32) != 0 ? y - (font.getHeight() - font.getAscent()) : y + font.getAscent();
        g.drawString(s, left(x, font.stringWidth(s), anchor), baseline);
    }

    public void drawChar(char c, int x, int y, int anchor) {
        drawString(String.valueOf(c), x, y, anchor);
    }

    /** drawRegion with a MIDP Sprite transform (0 none, 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90). */
    public void drawRegion(p img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        boolean swap = transform >= 4;
        BufferedImage out = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int dx, dy;
                switch (transform) {
                    case 1: dx = i; dy = h - 1 - j; break;
                    case 2: dx = w - 1 - i; dy = j; break;
                    case 3: dx = w - 1 - i; dy = h - 1 - j; break;
                    case 4: dx = j; dy = i; break;
                    case 5: dx = h - 1 - j; dy = i; break;
                    case 6: dx = j; dy = w - 1 - i; break;
                    case 7: dx = h - 1 - j; dy = w - 1 - i; break;
                    default: dx = i; dy = j;
                }
                out.setRGB(dx, dy, img.image.getRGB(sx + i, sy + j));
            }
        }
        g.drawImage(out, left(x, out.getWidth(), anchor), top(y, out.getHeight(), anchor), null);
    }

    /** drawRGB, blended over what is drawn when processAlpha is set. */
    public void drawRGB(int[] argb, int offset, int scan, int x, int y, int w, int h, boolean processAlpha) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[offset + j * scan + i];
                img.setRGB(i, j, processAlpha ? c : c | 0xFF000000);
            }
        }
        g.drawImage(img, x, y, null);
    }
}
