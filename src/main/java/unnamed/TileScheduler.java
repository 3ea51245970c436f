/*
 * Background worker that repeatedly submits the lowest-cost tile flagged needsRefresh to a
 * TileProcessService, sleeping 50 ms when none is flagged. The constructor assigns its fields
 * before starting the thread, and run loops forever, printing any Throwable and continuing.
 */
package unnamed;

public final class TileScheduler
    implements Runnable
{

    private RouteNode tiles[];
    private TileProcessService service;

    public TileScheduler(TileMapView tilemapview, RouteNode tiles[], TileProcessService service)
    {
        this.tiles = tiles;
        this.service = service;
        Threads.newThread(this).start();
    }

    public final void run()
    {
        do
        {
            try
            {
                // pick the pending tile with the lowest cost
                RouteNode next = null;
                for(int i = 0; i < tiles.length; i++)
                {
                    RouteNode t = tiles[i];
                    // Strict comparison keeps the earlier index when costs are equal.
                    if(t != null && t.needsRefresh && (next == null || t.cost < next.cost))
                        next = t;
                }

                if(next != null)
                {
                    // The flag is cleared before submitting so the next pass skips this tile; if
                    // submitTile throws, the tile stays cleared.
                    next.needsRefresh = false;
                    service.submitTile(next);
                } else
                {
                    Thread.sleep(50L);
                }
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        } while(true);
    }
}
