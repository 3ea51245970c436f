/*
 * A map tile view whose images are decoded through a ScaledImageLoader.
 */
package unnamed;

public final class ImageDataView extends MapTile {
    public ImageDataView(String serviceBaseUrl, TileLayer layer) {
        super(serviceBaseUrl, new ScaledImageLoader(), layer);
    }
}
