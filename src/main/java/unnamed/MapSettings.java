package unnamed;

public final class MapSettings{

  public TextStyle2 primaryStyle=new TextStyle2(64, 0 ,1, 0xFF000000 ,0,0);
  public TextStyle2 secondaryStyle=new TextStyle2(64, 8 ,0, 0xFF000000 ,0,0);
  public TextStyle2 tertiaryStyle=new TextStyle2(64, 0 ,0, 0xFF000000 ,0,0);

  /**
   * Width is read when the settings object is created, and is 0 if no screen is current then.
   */
  public Bounds area=new Bounds(new IntXY(30,50), new IntXY(DisplayManager.getCurrentWidth()-30,225));

  /**
   * mode starts at 1.
   */
  public int mode=1;

}
