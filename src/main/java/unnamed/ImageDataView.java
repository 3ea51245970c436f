package unnamed;

public final class ImageDataView extends ImageView {
    public ImageDataView(String serviceBaseUrl, TileLayer layer) {
        super(serviceBaseUrl, new ScaledImageLoader(), layer);
    }
}
