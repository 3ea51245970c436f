package unnamed;

public final class MapSettings{

  public TextStyle primaryStyle=new TextStyle(64, 0 ,1, 0xFF000000 ,0,0);
  public TextStyle secondaryStyle=new TextStyle(64, 8 ,0, 0xFF000000 ,0,0);
  public TextStyle tertiaryStyle=new TextStyle(64, 0 ,0, 0xFF000000 ,0,0);

  /**
   * Width is the full-screen width, read when the settings object is created.
   */
  public Bounds area=new Bounds(new IntXY(30,50), new IntXY(DisplayManager.getCanvasSize().x-30,225));

  /**
   * mode starts at 1.
   */
  public int mode=1;

}
