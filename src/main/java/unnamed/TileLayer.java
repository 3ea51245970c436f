/*
 * Wraps a TileMapView as its content and forwards config lookup, tile image loading and tile
 * handler registration to it; each call casts content, so it must stay a TileMapView.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TileLayer extends ViewContainer {
	public TileLayer(MapConfig mapConfig) throws Exception, OutOfMemoryError {
		setContent(new TileMapView(mapConfig));
	}

	public final MapConfig getConfig() {
		return ((TileMapView) content).mapConfig;
	}

	public final void loadTileImage(RouteNode mapTile, Image image) throws Exception {
		((TileMapView) content).setTile(mapTile, image);
	}

	public final void setTileHandler(EventHandler handler) {
		((TileMapView) content).setTileHandler(handler);
	}
}
