package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Splash screen that stays at least 3 seconds, then opens the main menu or the licence screen.
 */
final public class OpeningCanvas extends BaseScreen
  implements Runnable
{
  private long startTime = 0L;
  private boolean agreed = false;
  private PrefStore agreementStore;
  private boolean loadPending = false;

  public OpeningCanvas() throws Throwable
  {
    setFullscreen(true);
    this.startTime = System.currentTimeMillis();
    try
    {
      Threads.newThread(this).start();
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
      throw new Throwable(ex.getMessage());
    }
  }

  final public void run()
  {
    try
    {
      // The call below, made before the licence screen is shown, takes this branch only to show the loading alert.
      if (this.loadPending)
      {
        this.loadPending = false;

        WaitScreen waitScreen = new WaitScreen(" ", " ", ImageCache.getImage("/main.png"));
        waitScreen.setTexts("Loading", "Loading user agreement data. Please wait.");
        ActionListener.show(waitScreen);
        return;
      }
      ImageOverlay splashImage = new ImageOverlay(this, Image.createImage("/openning.png"), new IntXY(0, 0));

      this.rootItem.addChild(splashImage);
      try
      {
        this.agreementStore = new PrefStore("UserAgreement");
        this.agreed = this.agreementStore.getBoolean("agree");
        this.agreementStore.close();
      }
      catch (Throwable ex)
      {
        ex.printStackTrace();
        // An unreadable store counts as not agreed, so the licence is shown again.
        this.agreed = false;
      }
      try
      {
        // Sleeps only for what remains of the 3 seconds since construction, never a negative
        // amount.
        Thread.sleep(Math.max(0L, this.startTime + 3000L - System.currentTimeMillis()));
      }
      catch (Throwable ex)
      {
        ex.printStackTrace();
      }
      if (this.agreed)
      {
        ActionListener.show(new MainMenu());
      }
      else
      {
        // The flag must be set before the call so it takes the loading branch; on this thread the
        // alert is shown before the licence screen, never over it.
        this.loadPending = true;
        run();
        ActionListener.show(new LicenseScreen(this, ImageCache.getImage("/main.png")));
      }
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();

      RemoteLogger.report("OpenningCanvas.run()", ex);
    }
  }
}
