package unnamed;

/**
 * A projected point carrying a target zoom and attach mode; the view argument is unused.
 */
public final class AeClosure extends ProjectedPoint
{

    public int targetZoom;
    public boolean attachMode;

    public AeClosure(TileMapView tilemapview, ProjectedPoint point, int targetZoom, boolean attachMode)
    {
        super(point);
        this.targetZoom = targetZoom;
        this.attachMode = attachMode;
    }
}
