package unnamed;

public final class MapConfig {

	public boolean visible;
	public boolean enabled;
	public boolean smoothScroll;
	public boolean showGrid;
	public boolean wrapAround;
    public long animationDuration;
    public long frameDelay;
    public int fixedPointScale;
    public double scale;
    public int margin;
    public int selectedIndex;
    public int scrollSpeed;
    public int lineWidth;
    public int gridColor;
    public int gridStep;
    public int mapWidth;
    public int mapHeight;
    public int viewWidth;
    public int viewHeight;
    public int zoomLevel;
    public long cacheTimeout;
    public int maxCount;
    public double zoomFactor;

	public MapConfig(int mapWidth, int mapHeight) throws IllegalArgumentException
	{
	    this.visible = true;
	    this.enabled = true;
	    this.smoothScroll = true;
	    this.showGrid = true;
	    this.wrapAround = false;
	    this.animationDuration = 1000;
        this.frameDelay = 250;
        // 16.16 fixed point, with 0x10000 standing for 1.0.
        this.fixedPointScale = 0x10000;
        this.scale = 1.0;
        this.margin = 20;
        this.selectedIndex = -1;
        this.scrollSpeed = 5;
        this.lineWidth = 5;
        this.gridColor = 0xFFC0C0FF;
        this.gridStep = 1;
        // -1 marks sizes not yet set; validateSize fills them.
        this.mapWidth = -1;
        this.mapHeight = -1;
        this.viewWidth = -1;
        this.viewHeight = -1;
        this.zoomLevel = 1;
        this.cacheTimeout = 80;
        this.maxCount = 100;
        this.zoomFactor = 1.2;
		validateSize(mapWidth, mapHeight);
	}
	
	/**
	 * Rejects zero or negative sizes. Height is checked and stored before width, so a bad width
	 * throws after mapHeight is already set.
	 */
	private void validateSize (int mapWidth, int mapHeight) throws IllegalArgumentException
	{
	    if (mapHeight <= 0)
	    	throw new IllegalArgumentException("map height must be a possitive value");
	
		this.mapHeight = mapHeight;
        // View sizes default to 200 only while still unset.
        if (this.viewHeight == -1)
            this.viewHeight = 200;
    
        if (mapWidth <= 0)
            throw new IllegalArgumentException("map width must be a possitive value");
        this.mapWidth = mapWidth;
        if (this.viewWidth == -1)
        	this.viewWidth = 200;
	}
    
}
