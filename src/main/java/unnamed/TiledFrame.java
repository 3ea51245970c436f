/*
 * Builds a resizable frame from one image cut into a 3x3 grid of cells. Corner cells go at the
 * outer corners and edge cells repeat along each side, with the centre chosen by the filledCenter
 * flag. onLayout rebuilds every child for a given inner size and places the border one cell
 * outside the origin, so the inner area starts at 0,0. The constructor always passes true for the
 * filled centre.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final public class TiledFrame extends Composite
{
  private Image sourceImage;
  private int fillColor;
  private boolean filledCenter;
  private Image topLeft;
  private Image topRight;
  private Image topCenter;
  private Image bottomLeft;
  private Image bottomRight;
  private Image bottomCenter;
  private Image middleLeft;
  private Image middleRight;
  private Image center;
  private int cellWidth;
  private int cellHeight;
  /**
   * One scratch point is passed to every child, so correct placement depends on each ImageOverlay
   * taking its values when it is constructed.
   */
  private IntXY cellOffset = new IntXY();
  private IntXY origin = new IntXY();

  public TiledFrame(BaseScreen baseScreen, Image image, int color, IntXY dim)
  {
    super(baseScreen);
    setImage(image, color, true);
    onLayout(dim);
  }

  final public void onLayout(IntXY dim)
  {
    clearChildren();
    // Rounds up to cover dim, with at least one cell: a width of 100 with 30-pixel cells gives 4
    // columns, an inner width of 120.
    int cols = Math.max(1, (int)Math.ceil((double)dim.x / this.cellWidth));
    int rows = Math.max(1, (int)Math.ceil((double)dim.y / this.cellHeight));

    // The top-left corner sits one cell above and one cell left of the origin.
    this.cellOffset.set(-this.cellWidth, -this.cellHeight);
    addChild(new ImageOverlay(this.screen, this.topLeft, this.cellOffset));

    for (int k = 0; k < cols; ++k) {
      this.cellOffset.set(k * this.cellWidth, -this.cellHeight);
      addChild(new ImageOverlay(this.screen, this.topCenter, this.cellOffset));
    }

    this.cellOffset.set(cols * this.cellWidth, -this.cellHeight);
    addChild(new ImageOverlay(this.screen, this.topRight, this.cellOffset));

    // Side cells go in the column left of the inner area and in the column starting at x =
    // cols*cellWidth.
    for (int k = 0; k < rows; ++k) {
      this.cellOffset.set(-this.cellWidth, this.cellHeight * k);
      addChild(new ImageOverlay(this.screen, this.middleLeft, this.cellOffset));
      this.cellOffset.set(cols * this.cellWidth, this.cellHeight * k);
      addChild(new ImageOverlay(this.screen, this.middleRight, this.cellOffset));
    }

    if (this.filledCenter) {
      // the inner area is a single filled rectangle instead of tiled center cells
      this.cellOffset.set(cols * this.cellWidth, rows * this.cellHeight);
      // The fill covers exactly cols by rows cells starting at the origin, and this constructor
      // gives it no arc.
      addChild(new FilledRoundRect(this.screen, this.fillColor, this.origin, this.cellOffset));
    } else {
      // In this branch the centre cell is cut again from the image's middle cell on every layout.
      this.center = Image.createImage(this.sourceImage, this.cellWidth, this.cellHeight, this.cellWidth, this.cellHeight, 0);
      for (int k = 0; k < rows; ++k) {
        for (int l = 0; l < cols; ++l) {
          this.cellOffset.set(l * this.cellWidth, this.cellHeight * k);
          addChild(new ImageOverlay(this.screen, this.center, this.cellOffset));
        }
      }
    }

    this.cellOffset.set(-this.cellWidth, rows * this.cellHeight);
    addChild(new ImageOverlay(this.screen, this.bottomLeft, this.cellOffset));

    for (int k = 0; k < cols; ++k) {
      this.cellOffset.set(k * this.cellWidth, rows * this.cellHeight);
      addChild(new ImageOverlay(this.screen, this.bottomCenter, this.cellOffset));
    }

    this.cellOffset.set(cols * this.cellWidth, rows * this.cellHeight);
    addChild(new ImageOverlay(this.screen, this.bottomRight, this.cellOffset));
	}

	private synchronized void setImage(Image image, int color,
			boolean filledCenter) {
		this.sourceImage = image;
		this.fillColor = color;
		this.filledCenter = filledCenter;

		// Integer division drops the remainder: a 100-pixel-wide image gives 33-pixel cells, and
		// its last pixel column is never used.
		this.cellWidth = (image.getWidth() / 3);
		this.cellHeight = (image.getHeight() / 3);

		// The eight border cells are cut only while topLeft is still null, which happens on the
		// first call.
		if (this.topLeft == null) {
			this.topLeft = Image.createImage(image, 0, 0, this.cellWidth,
					this.cellHeight, 0);
			this.topCenter = Image.createImage(image, this.cellWidth, 0,
					this.cellWidth, this.cellHeight, 0);
			this.topRight = Image.createImage(image, 2 * this.cellWidth,
					0, this.cellWidth, this.cellHeight, 0);
			this.middleLeft = Image.createImage(image, 0, this.cellHeight,
					this.cellWidth, this.cellHeight, 0);
			this.middleRight = Image.createImage(image,
					2 * this.cellWidth, this.cellHeight, this.cellWidth,
					this.cellHeight, 0);
			this.bottomLeft = Image.createImage(image, 0,
					2 * this.cellHeight, this.cellWidth, this.cellHeight, 0);
			this.bottomCenter = Image.createImage(image, this.cellWidth,
					2 * this.cellHeight, this.cellWidth, this.cellHeight, 0);
			this.bottomRight = Image.createImage(image,
					2 * this.cellWidth, 2 * this.cellHeight, this.cellWidth,
					this.cellHeight, 0);
		}
	}
}
