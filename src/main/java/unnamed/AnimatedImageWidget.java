/*
 * Draws one frame of an image sequence at its position on each paint and moves to the next frame,
 * looping, once 50 ms have passed since the last switch. Its bounds take the first frame's size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedImageWidget extends Widget {
	private Image[] frames;
	private int frameIndex = 0;
	private long frameDelayMs = 50L;
	/**
	 * Starts at the lowest long, so the first paint already advances and draws frame 1 rather than
	 * frame 0.
	 */
	private long nextFrameTime = Long.MIN_VALUE;

	public AnimatedImageWidget(BaseScreen screen, Image[] frames, IntXY pos) {
		super(screen, "AnimatedImage-" + frames);
		this.setFrames(frames);
		this.setPosition(pos);
	}

	private void setFrames(Image[] frames) {
		this.frames = frames;
		this.frameIndex = 0;
		this.updateSize();
	}

	public final void paint(Graphics graphics, int offsetX, int offsetY) {
		if (this.frames != null) {
			if (System.currentTimeMillis() >= this.nextFrameTime) {
				this.nextFrameTime = System.currentTimeMillis() + this.frameDelayMs;
				this.frameIndex = (this.frameIndex + 1) % this.frames.length;
			}
			graphics.drawImage(this.frames[this.frameIndex], this.position.x + offsetX, this.position.y + offsetY, Graphics.LEFT | Graphics.TOP);
		}
	}

	private void updateSize() {
		try {
			if (this.frames != null) {
				this.bounds.set(this.frames[0].getWidth(), this.frames[0].getHeight());
			} else {
				this.bounds.set(0, 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
