/*
 * Holds map view settings as public mutable fields. The constructor sets every default and then
 * validates the map size, throwing IllegalArgumentException when either dimension is zero or
 * negative.
 */
package unnamed;

public final class MapConfig {

	public boolean dynamicPan;
	public boolean showGrid;
	public boolean animateZoom;
	public boolean keepEmptyTile;
	public boolean wrapAround;
    public long maxTileDelay;
    public long minTileDelay;
    public int fixedPointScale;
    public double pixelRatio;
    public int panStep;
    public int backgroundColor;
    public int cachedTileSpeedup;
    public int threadPriority;
    public int gridColor;
    public int panSmoothing;
    public int mapWidth;
    public int mapHeight;
    public int tileWidth;
    public int tileHeight;
    public int zoomSmoothing;
    public long frameDelay;
    public int panLimit;
    public double gridScale;

	public MapConfig(int mapWidth, int mapHeight) throws IllegalArgumentException
	{
	    this.dynamicPan = true;
	    this.showGrid = true;
	    this.animateZoom = true;
	    this.keepEmptyTile = true;
	    this.wrapAround = false;
	    this.maxTileDelay = 1000;
        this.minTileDelay = 250;
        this.fixedPointScale = 0x10000;
        this.pixelRatio = 1.0;
        this.panStep = 20;
        this.backgroundColor = -1;
        this.cachedTileSpeedup = 5;
        this.threadPriority = 5;
        this.gridColor = 0xFFC0C0FF;
        this.panSmoothing = 1;
        // -1 marks the size fields as unset until validateSize fills them.
        this.mapWidth = -1;
        this.mapHeight = -1;
        this.tileWidth = -1;
        this.tileHeight = -1;
        this.zoomSmoothing = 1;
        this.frameDelay = 80;
        this.panLimit = 100;
        this.gridScale = 1.2;
		validateSize(mapWidth, mapHeight);
	}
	
	private void validateSize (int mapWidth, int mapHeight) throws IllegalArgumentException
	{
	    // Height is checked first, so with both sizes invalid the height message is thrown; with
	    // only width invalid, mapHeight and tileHeight are already assigned when the width check
	    // throws, though construction still fails.
	    if (mapHeight <= 0)
	    	throw new IllegalArgumentException("map height must be a possitive value");
	
		this.mapHeight = mapHeight;
        // Tile sizes default to 200 only while still unset.
        if (this.tileHeight == -1)
            this.tileHeight = 200;
    
        if (mapWidth <= 0)
            throw new IllegalArgumentException("map width must be a possitive value");
        this.mapWidth = mapWidth;
        // Only the constructor calls this, right after setting both tile sizes to -1, so here they
        // always become 200.
        if (this.tileWidth == -1)
        	this.tileWidth = 200;
	}
    
}
