/*
 * Stand-in for the phone camera (MicroEmulator has none): the members CameraScreen calls.
 * It draws no preview. Settings (system properties, read at each call):
 *   camera.fail=true     the constructor throws, as a camera that cannot start
 *   camera.image=<path>  capture returns this JPEG file's bytes
 *   camera.empty=true    capture returns null (the camera gave nothing)
 * Without camera.image, capture returns a 320x240 JPEG it draws itself.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

public final class SnapshotTaker {
    private boolean running;

    public SnapshotTaker(Canvas canvas) throws Exception {
        if ("true".equals(System.getProperty("camera.fail"))) {
            throw new Exception("camera not available");
        }
    }

    public void setVisible(boolean visible) { }
    public void setEnabled(boolean enabled) { running |= enabled; }
    public void setActive(boolean active) { running |= active; }
    public void start() { running = true; }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }
    public int getPreviewWidth() { return 160; }
    public int getPreviewHeight() { return 120; }
    public void setPosition(int x, int y) { }

    public byte[] capture() throws Exception {
        if ("true".equals(System.getProperty("camera.empty"))) {
            return null;
        }
        String file = System.getProperty("camera.image");
        if (file != null) {
            return Files.readAllBytes(new File(file).toPath());
        }
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3070B0));
        g.fillRect(0, 0, 320, 240);
        g.setColor(new Color(0xE0C040));
        g.fillOval(110, 70, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
