package mapsserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The images host of the maps stand-in (/static/...): floor plans, icons and uploaded pictures are
 * plain placeholders, a light floor with a dark outline or a solid blue square, as PNG.
 */
final class ImageEndpoints {

    void register(MapsServer server) {
        server.route("GET", "/static/{kind}/{name}", r -> png("floors".equals(r.pathParam("kind"))));
    }

    private static byte[] png(boolean floor) throws IOException {
        int size = floor ? 256 : 32;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(floor ? new Color(0xEEEEEE) : new Color(0x1E88E5));
        g.fillRect(0, 0, size, size);
        if (floor) {
            g.setColor(new Color(0x424242));
            g.drawRect(0, 0, size - 1, size - 1);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
