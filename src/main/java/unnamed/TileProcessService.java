/*
 * Runs each submitted RouteNode's handler through the TaskBase queue, with itself as result
 * listener. accept then resubmits a tile that has a result but is not yet visited, and marks a
 * tile for refresh when the result is null, as happens when no handler is set.
 */
package unnamed;

public final class TileProcessService extends TaskBase implements ResultListener {

	
	public void submitTile(RouteNode tile) {
		submit(tile, this);
	}

	/**
	 * Returns null for a non-RouteNode or a tile without handler; a handler exception still
	 * returns the tile as a result.
	 */
	public Object process(Object service_request) {
		try {
			if (!(service_request instanceof RouteNode)) {
				System.out.println("    TileProcessService.query(): service_request must be instance of Tile)");
				return null;
			}

			RouteNode tile = (RouteNode) service_request;
			try {
				if (tile.handler == null) {
					System.out
							.println("TileProcessService():  Warning - No tile handler is set for the tile");
					return null;
				}
				tile.handler.handle(tile);
				return tile;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return tile;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return service_request;
	}


	public void accept(Object service_request, Object result) {
		final RouteNode tile = (RouteNode) service_request;

		if (result != null) {
			if (!tile.visited) {
				submit(tile, this);
			}
		} else {
			tile.needsRefresh = true;
		}
	}

}
