/*
 * Draws a rounded-rectangle widget at its stored position, shifted by the paint origin. It is
 * drawn either as a fill with an optional outline in a second color, or as an outline alone when
 * outlineOnly is set. Each constructor stores the size through onLayout before it sets the
 * position. Constructors without an arc use 0,0, which gives square corners.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final public class FilledRoundRect extends Widget
{
  private int fillColor;
  private int strokeColor;
  private IntXY arc = new IntXY(0, 0);
  /**
   * Public switch that paint checks on every call; when true, only the stroke color is drawn and
   * there is no fill.
   */
  public boolean outlineOnly = false;

  public FilledRoundRect(BaseScreen baseScreen, int color, IntXY pos, IntXY dim)
  {
    super(baseScreen);
    onLayout(dim);
    this.position.set(pos);
    this.fillColor = color;
    this.strokeColor = this.fillColor;
    this.arc.set(0, 0);
  }

  public FilledRoundRect(BaseScreen baseScreen, int color, IntXY pos, IntXY dim, IntXY arc)
  {
    super(baseScreen);
    onLayout(dim);
    this.position.set(pos);
    this.fillColor = color;
    this.strokeColor = this.fillColor;
    this.arc.set(arc);
  }

  public FilledRoundRect(BaseScreen baseScreen, int fillColor, int strokeColor, IntXY pos, IntXY dim)
  {
    super(baseScreen);
    onLayout(dim);
    this.position.set(pos);
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
    this.arc.set(0, 0);
  }

  public FilledRoundRect(BaseScreen baseScreen, int fillColor, int strokeColor, IntXY pos, IntXY dim, IntXY arc)
  {
    super(baseScreen);
    onLayout(dim);
    this.position.set(pos);
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
    this.arc.set(arc);
  }

  final public void paint(Graphics g, int x, int y)
  {
    if (this.outlineOnly)
    {
      g.setColor(this.strokeColor);
      g.drawRoundRect(x + this.position.x, y + this.position.y, this.bounds.x, this.bounds.y, this.arc.x, this.arc.y);
    }
    else
    {
      g.setColor(this.fillColor);
      g.fillRoundRect(x + this.position.x, y + this.position.y, this.bounds.x, this.bounds.y, this.arc.x, this.arc.y);
      // The outline is drawn only when its color differs from the fill; constructors given a
      // single color set both to it, so they paint a fill alone.
      if (this.strokeColor != this.fillColor)
      {
        g.setColor(this.strokeColor);
        g.drawRoundRect(x + this.position.x, y + this.position.y, this.bounds.x, this.bounds.y, this.arc.x, this.arc.y);
      }
    }
  }

  final public void onLayout(IntXY dim)
  {
    // Creates bounds here if it is still null, because the constructors call onLayout before any
    // other sizing.
    if (this.bounds == null)
      this.bounds = new IntXY();
    this.bounds.set(dim);
  }

  final public void setPosition(IntXY point)
  {
    super.setPosition(point);
    // Creates position if the superclass left it null, so that the stored point can be set on it.
    if (this.position == null)
      this.position = new IntXY();
    this.position.set(point);
  }
}
