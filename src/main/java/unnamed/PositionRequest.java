package unnamed;

/**
 * A projected point carrying a target zoom and whether to pan there smoothly; the view argument
 * is unused.
 */
public final class PositionRequest extends ProjectedPoint
{

    public int targetZoom;
    public boolean smoothPan;

    public PositionRequest(TileMapView tilemapview, ProjectedPoint point, int targetZoom, boolean smoothPan)
    {
        // Copies the point's coordinates and projection; the view argument is not stored.
        super(point);
        this.targetZoom = targetZoom;
        this.smoothPan = smoothPan;
    }
}
