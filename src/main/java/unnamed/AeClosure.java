package unnamed;

/**
 * A projected point carrying an index and flag; the view argument is unused.
 */
public final class AeClosure extends ProjectedPoint
{

    public int index;
    public boolean flag;

    public AeClosure(TileMapView tilemapview, ProjectedPoint point, int index, boolean flag)
    {
        super(point);
        this.index = index;
        this.flag = flag;
    }
}
