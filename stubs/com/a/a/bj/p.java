// Stand-in for the phone's MIDP runtime: Image (com.a.a.bj.p), on java.awt.image.BufferedImage.
// Images are read from the classpath.
package com.a.a.bj;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class p {
    final BufferedImage image;

    p(BufferedImage image) {
        this.image = image;
    }

    private static p of(BufferedImage read) {
        BufferedImage argb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.createGraphics().drawImage(read, 0, 0, null);
        return new p(argb);
    }

    /** createImage(String): a resource on the classpath; the path is taken from the root. */
    public static p createImage(String path) throws IOException {
        InputStream in = p.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
        if (in == null) {
            throw new IOException("no image " + path);
        }
        try (in) {
            BufferedImage read = ImageIO.read(in);
            if (read == null) {
                throw new IOException("not an image " + path);
            }
            return of(read);
        }
    }

    /** createImage(byte[], offset, length): decodes PNG bytes. */
    public static p createImage(byte[] data, int offset, int length) {
        try {
            BufferedImage read = ImageIO.read(new ByteArrayInputStream(data, offset, length));
            if (read == null) {
                throw new IllegalArgumentException("not an image");
            }
            return of(read);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** createImage(width, height): a mutable white image. */
    public static p createImage(int width, int height) {
        p img = new p(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
        o g = img.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return img;
    }

    /** createRGBImage */
    public static p createRGBImage(int[] argb, int width, int height, boolean processAlpha) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < width * height; i++) {
            img.setRGB(i % width, i / width, processAlpha ? argb[i] : argb[i] | 0xFF000000);
        }
        return new p(img);
    }

    /** getRGB */
    public void getRGB(int[] rgb, int offset, int scan, int x, int y, int width, int height) {
        image.getRGB(x, y, width, height, rgb, offset, scan);
    }

    /** getGraphics */
    public o getGraphics() {
        return new o(image);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
