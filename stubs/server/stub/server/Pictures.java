// Stand-in for the app's API server: the small PNG images it serves (icons, avatars, seed photos), drawn headless.
package stub.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class Pictures {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Pictures() {
    }

    /** A square icon in the given colour; the variant adds a mark so that each variant looks different. */
    static byte[] icon(String hexColor, String variant) {
        int size = 64;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = start(image);
        Color color = Color.decode(hexColor);
        boolean hover = variant.contains("hover");
        g.setColor(hover ? color.darker() : color);
        if (variant.startsWith("on_map")) {
            g.fillOval(8, 0, 48, 48);
            g.fillPolygon(new int[] {16, 48, 32}, new int[] {38, 38, 63}, 3);
            g.setColor(variant.contains("not_completed") ? Color.RED : variant.contains("completed") ? new Color(0x10e14f) : Color.WHITE);
            g.fillOval(22, 14, 20, 20);
        } else if (variant.equals("in_bug_view")) {
            g.fillOval(0, 0, size, size);
        } else {
            g.fillRoundRect(0, 0, size, size, 16, 16);
            if (hover) {
                g.setColor(Color.WHITE);
                g.setStroke(new BasicStroke(5));
                g.drawRoundRect(4, 4, size - 9, size - 9, 12, 12);
            }
        }
        g.dispose();
        return png(image);
    }

    /** A user's picture: a disc in a colour taken from the user id. */
    static byte[] avatar(String userId) {
        int size = 96;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(image);
        Color color = Color.getHSBColor((userId.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        g.setColor(color.darker());
        g.fillRect(0, 0, size, size);
        g.setColor(color.brighter());
        g.fillOval(28, 12, 40, 40);
        g.fillOval(14, 56, 68, 70);
        g.dispose();
        return png(image);
    }

    /** A photo-sized picture in the given colour with lighter stripes. */
    static byte[] photo(String hexColor) {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(image);
        Color color = Color.decode(hexColor);
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
        g.setColor(color.brighter());
        g.setStroke(new BasicStroke(12));
        for (int x = -240; x < 320; x += 48) {
            g.drawLine(x, 240, x + 240, 0);
        }
        g.dispose();
        return png(image);
    }

    private static Graphics2D start(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
