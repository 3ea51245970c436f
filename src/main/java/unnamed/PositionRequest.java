package unnamed;

/**
 * A projected point carrying a target zoom and attach mode; the view argument is unused.
 */
public final class PositionRequest extends ProjectedPoint
{

    public int targetZoom;
    public boolean attachMode;

    public PositionRequest(TileMapView tilemapview, ProjectedPoint point, int targetZoom, boolean attachMode)
    {
        super(point);
        this.targetZoom = targetZoom;
        this.attachMode = attachMode;
    }
}
