/*
 * Follows a position source on a background thread. About every 500 ms it projects the source's
 * fix and pans the container when the point changes. If adjusting is enabled, it also picks a zoom
 * level from the speed, passing each new level through a debounce before applying it. start takes
 * the container's zoom as the current level and launches the poller. stop clears running, so the
 * loop ends after its current sleep.
 */
package unnamed;

final public class LevelTracker extends Plugin
  implements Runnable
{
  public StateMonitor source;
  private boolean running = false;
  private volatile Thread poller;
  private boolean adjustEnabled = false;
  private long lastChangeTime;
  private int candidateLevel;
  private int currentLevel;
  public ProjectedPoint currentSample = new ProjectedPoint();

  public LevelTracker(ViewContainer container, StateMonitor source, boolean adjustEnabled)
  {
    super(container);
    this.source = source;
    this.adjustEnabled = adjustEnabled;
  }

  final public void start()
  {
    if (!this.running)
    {
      this.running = true;
      this.currentLevel = this.container.getZoom();
      enable();
      // The running flag prevents a second polling thread when start is called twice; a thread of an
      // earlier start ends when it sees it is no longer the poller.
      this.poller = new Thread(this);
      this.poller.start();
    }
  }

  final public void stop()
  {
    disable();
    this.running = false;
  }

  private ProjectedPoint fetchSample()
  {
    return PointTransform.transform(this.source.getFix().position, 2);
  }

  final public void run()
  {
    while (this.running && this.poller == Thread.currentThread())
    {
      try
      {
        ProjectedPoint sample = fetchSample();
        // This compares references, so a new object with equal coordinates still counts as a
        // change and triggers a pan.
        if (this.currentSample != sample)
        {
          this.currentSample = sample;
          this.container.panTo(this.currentSample);
          if (this.adjustEnabled)
          {
            adjustLevel();
            this.container.setZoom(this.currentLevel);
          }
        }
      }
      catch (Throwable ex)
      {
        ex.printStackTrace();
      }
      try
      {
        Thread.sleep(500L);
      }
      catch (Throwable ex)
      {
        ex.printStackTrace();
      }
    }
  }

  private void adjustLevel()
  {
    try
    {
      double speedkph = this.source.getFix().speed;
      int level;
      if (speedkph != 0.0D)
      {
        // Speed divided by 3.6 and multiplied by 30; for a speed of 36 this gives 300.
        double distancePer30s = this.source.getFix().speed / 3.6D * 30.0D;
        // Takes log2 of span over that distance and truncates toward zero; a span of 2400 with a
        // distance of 300 gives log2(8) = 3.
        int scaleLevel = (int)(AngleMath.ln(this.container.getSpan() / distancePer30s) / AngleMath.ln(2.0D));

        // The level is clamped between -4 and the container's maximum and then lowered by one, so
        // 3 becomes 2 and the overall range is -5 to max-1.
        level = Math.max(-4, Math.min(this.container.getMaxZoom(), scaleLevel));
        level--;
      }
      else
      {
        // At zero speed, each call targets one level below the current one, never going under the
        // container's minimum.
        level = Math.max(this.container.getMinZoom(), this.currentLevel - 1);
      }
      // Any new target restarts the timer, so a level that keeps changing is never applied.
      if (level != this.candidateLevel)
      {
        this.lastChangeTime = System.currentTimeMillis();
        this.candidateLevel = level;
      }
      else if (System.currentTimeMillis() - this.lastChangeTime >= 3000L)
      {
        // the level is only applied after it has stayed the same for 3 seconds
        this.lastChangeTime = System.currentTimeMillis();
        this.currentLevel = level; this.candidateLevel = level;
      }
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
  }
}
