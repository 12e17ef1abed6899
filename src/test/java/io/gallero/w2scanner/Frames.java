package io.gallero.w2scanner;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.Arrays;

/**
 * Turns a picture into the NV21 frame that a camera hands the SDK: luma from its gray values, the
 * VU bytes neutral.
 */
public final class Frames {

    private Frames() {
    }

    public static byte[] nv21(BufferedImage picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        BufferedImage gray = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = gray.createGraphics();
        graphics.drawImage(picture, 0, 0, null);
        graphics.dispose();
        byte[] nv21 = new byte[width * height * 3 / 2];
        byte[] luma = ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
        System.arraycopy(luma, 0, nv21, 0, width * height);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        return nv21;
    }
}
