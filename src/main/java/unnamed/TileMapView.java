package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapView implements Runnable, Renderable {

    // ── Config fields ────────────────────────────────────────────────────────
    private int tileWidth, tileHeight, mapWidth, mapHeight;
    public volatile int zoomLevel;
    public MapConfig mapConfig;

    private double pixelRatio;
    private int panStep, panSmoothing, panLimit;
    private long frameDelayMs;
    private boolean animated, wrapAround, dynamicPan;
    private double animSmoothing;
    private double gridScale;

    // ── Tile grid ────────────────────────────────────────────────────────────
    private IntXY tileCount;
    private IntXY mapPixelSize;
    private volatile RouteNode[] tiles;
    private Image emptyTileImage;
    private Graphics bufferGraphics;
    private Image mapImage;

    // ── Camera / pan state ───────────────────────────────────────────────────
    private volatile IntXY offset;
    private volatile IntXY subpixelOffset;
    private volatile IntXY panDelta;
    private IntXY viewCenter;
    private Object viewLock = new Object();

    // ── Geographic position ──────────────────────────────────────────────────
    private volatile ProjectedPoint basePosition;
    private volatile ProjectedPoint currentPosition;
    private ProjectedPoint resultPosition = new ProjectedPoint();

    // ── Navigation requests ──────────────────────────────────────────────────
    private volatile PositionRequest pendingRequest;
    private Object requestLock = new Object();

    // ── Zoom limits ──────────────────────────────────────────────────────────
    private int minZoom = -15, maxZoom = 0;

    // ── State ────────────────────────────────────────────────────────────────
    private boolean ready = false;
    private volatile boolean needsRedraw = false;
    private boolean initialized = true;

    // ── Zoom animation ───────────────────────────────────────────────────────
    private int animToZoom, animFromZoom;
    private double animProgress;
    private IntXY animStartOffset = new IntXY();
    private int animState = 0; // 0 = idle, 1 = advancing, 2 = finishing
    private ImageScaler overlayRenderer;

    // ── Tile loading ─────────────────────────────────────────────────────────
    private TileProcessService tileQueue;
    private HttpClient tileLoader = new HttpDataLoader();
    private EventHandler tileHandler;
    private TileLocator tileFactory = new TileLocator();
    private Object tilesLock = new Object();

    public TileMapView(MapConfig map_configuration) throws Exception, OutOfMemoryError {
        super();
        new CoordinatePair(new ProjectedPoint(), new ProjectedPoint());
        new IntXY();
        configure(map_configuration);
    }

    /**
     * Configure the map component from the given configuration and start the
     * render thread.
     */
    private void configure(MapConfig map_configuration) throws Exception, OutOfMemoryError {
        System.gc();
        // Check map_configuration instance
        if (map_configuration == null)
            throw new IllegalArgumentException("map_configuration cannot be null");
        this.mapConfig = map_configuration;
        // Set map and tile dimensions
        mapWidth = map_configuration.mapWidth;
        mapHeight = map_configuration.mapHeight;
        tileWidth = map_configuration.tileWidth;
        tileHeight = map_configuration.tileHeight;
        // Set properties
        wrapAround = map_configuration.wrapAround;
        animated = map_configuration.animateZoom;
        animSmoothing = map_configuration.zoomSmoothing;
        panSmoothing = map_configuration.panSmoothing;
        panStep = map_configuration.panStep;
        dynamicPan = map_configuration.dynamicPan;
        panLimit = map_configuration.panLimit;
        frameDelayMs = map_configuration.frameDelay;
        pixelRatio = map_configuration.pixelRatio;
        gridScale = map_configuration.gridScale;
        // Set center
        viewCenter = new IntXY(mapWidth / 2, mapHeight / 2);
        // Validate custom tile resolution divisibility
        if (((tileWidth / pixelRatio - (int) (tileWidth / pixelRatio)) != 0) ||
                ((tileHeight / pixelRatio - (int) (tileHeight / pixelRatio)) != 0)) {
            throw new Exception("Tile width/height are not divisible custom resolution value");
        }
        // Calculate raw tile grid size (ceiling of fractional tile count)
        double fractionalX = (gridScale * mapWidth) / tileWidth;
        double fractionalY = (gridScale * mapHeight) / tileHeight;
        int gridWidth = (int) fractionalX;
        int gridHeight = (int) fractionalY;
        if (fractionalX > gridWidth)
            gridWidth++;
        if (fractionalY > gridHeight)
            gridHeight++;
        // Ensure the grid is large enough to cover mapWidth + one extra tile
        while (tileWidth * gridWidth - mapWidth - tileWidth < 0)
            gridWidth++;
        while (tileHeight * gridHeight - mapHeight - tileHeight < 0)
            gridHeight++;
        // Enforce minimum 2x2 grid
        gridWidth = Math.max(2, gridWidth);
        gridHeight = Math.max(2, gridHeight);
        // Initialize map size and tile grid
        tileCount = new IntXY(gridWidth, gridHeight);
        mapPixelSize = new IntXY(tileWidth * tileCount.x, tileHeight * tileCount.y);
        // Initialize camera / pan / etc.
        offset = new IntXY(0, 0);
        subpixelOffset = new IntXY(0, 0);
        panDelta = new IntXY(0, 0);
        basePosition = new ProjectedPoint();
        pendingRequest = null;
        currentPosition = new ProjectedPoint();
        // Allocate the composited map image
        System.gc();
        mapImage = Image.createImage(mapPixelSize.x, mapPixelSize.y);
        bufferGraphics = mapImage.getGraphics();
        // Allocate queue
        tileQueue = new TileProcessService();
        // If map configuration plugged onto us tells us to show grid
        if (map_configuration.keepEmptyTile) {
            try {
                System.gc();
                emptyTileImage = Image.createImage(tileWidth, tileHeight);
                Graphics g = emptyTileImage.getGraphics();
                g.setColor(map_configuration.backgroundColor);
                g.fillRect(0, 0, tileWidth, tileHeight);
                if (map_configuration.showGrid) {
                    g.setColor(map_configuration.gridColor);
                    for (int y = 0; y < tileHeight; y += 8)
                        for (int x = 0; x < tileWidth; x += 8)
                            if ((x + y) % (8 * 2) == 0)
                                g.fillRect(x, y, 8, 8);
                }
            } catch (Throwable e0) {
                e0.printStackTrace();
            }
        }
        // Allocate tiles array
        tiles = new RouteNode[tileCount.x * tileCount.y];
        // Allocate overlay renderer for zoom animation
        if (animated) {
            overlayRenderer = new ImageScaler(mapImage, mapWidth, mapHeight, map_configuration.fixedPointScale);
        }
        // Draw the initial empty tile grid onto mapImage
        redrawTiles(true);
        // Start the render thread
        Thread thread = Threads.newThread(this);
        thread.start();
        // Priority is set after start(), so the thread briefly runs at its default priority.
        thread.setPriority(map_configuration.threadPriority);
        // Start the tile load service
        new TileScheduler(this, this.tiles, this.tileQueue);
    }

    public final void setTileLoader(HttpClient tileLoader) {
        try {
            this.tileLoader = tileLoader;
            if (tileHandler != null)
                tileHandler.handle(tileLoader);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *
     * @param tileHandler
     *            an instance of {@link EventHandler EventHandler}
     */
    public final void setTileHandler(EventHandler tileHandler) {
        try {
            // Avoid anything if handlers are the same
            if (this.tileHandler == tileHandler)
                return;
            this.tileHandler = tileHandler;
            // Do not proceed if the map has not been built yet
            if (!ready)
                return;
            // If we get this far... we need to reset this component
            rebuildTiles();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final int getWidth() {
        return this.mapWidth;
    }

    public final int getHeight() {
        return this.mapHeight;
    }

    private void queueRequest(ProjectedPoint mapCenter, int targetZoomLevel) {
        try {
            synchronized (this.requestLock) {
                if (this.pendingRequest == null) {
                    this.pendingRequest = new PositionRequest(this, mapCenter, targetZoomLevel, false);
                } else {
                    // Fast comparison
                    if (this.pendingRequest.x != mapCenter.x || this.pendingRequest.y != mapCenter.y
                            || this.pendingRequest.targetZoom != targetZoomLevel) {
                        this.pendingRequest.x = mapCenter.x;
                        this.pendingRequest.y = mapCenter.y;
                        this.pendingRequest.targetZoom = targetZoomLevel;
                        this.pendingRequest.smoothPan = false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyPosition(ProjectedPoint mapCenter, int targetZoomLevel) {
        try {
            // Avoid anything if no centers are given
            if (mapCenter == null)
                return;
            // First of all, set center to the one plugged into us
            basePosition.x = mapCenter.x;
            basePosition.y = mapCenter.y;
            basePosition.projection = mapCenter.projection;
            // Now, do we have a different zoom level too?
            boolean hasNewZoomLevel = (targetZoomLevel != zoomLevel);
            if (hasNewZoomLevel) {
                zoomLevel = targetZoomLevel;
            }
            // We should reset our entire map NOW
            if (hasNewZoomLevel) {
                redrawTiles(false);
            }
            // Finish here
            needsRedraw = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reset entire map to the current base position and zoom level
     */
    private void rebuildTiles() {
        try {
            // Center canvas
            ready = true;
            needsRedraw = false;
            panDelta.x = 0;
            panDelta.y = 0;
            // This centers the map
            RouteNode routeNode = null;
            if (pixelRatio != 1.0) {
                routeNode = tileFactory.getTile(basePosition.x, basePosition.y, zoomLevel,
                        (int) (tileWidth / pixelRatio), (int) (tileHeight / pixelRatio));
            } else {
                routeNode = tileFactory.getTile(basePosition.x, basePosition.y, zoomLevel, tileWidth, tileHeight);
            }
            routeNode.handler = tileHandler;
            // Well firstly make copy of our current main routeNode
            RouteNode zeroTile = new RouteNode(routeNode);
            // Next, subtract from zeroTile as much as would yield the top-left tile
            int offsetX = tileCount.x / 2;
            int offsetY = tileCount.y / 2;
            zeroTile.block.x -= offsetX;
            zeroTile.block.y -= offsetY;
            if (pixelRatio != 1.0) {
                zeroTile.pixelOffset.x += (int) ((offsetX * tileWidth) / pixelRatio);
                zeroTile.pixelOffset.y += (int) ((offsetY * tileHeight) / pixelRatio);
            } else {
                zeroTile.pixelOffset.x += (offsetX * tileWidth);
                zeroTile.pixelOffset.y += (offsetY * tileHeight);
            }
            // Next, we calculate the map top-left corner
            if (pixelRatio != 1.0) {
                // Converts the reduced-size tile pixel position back to screen pixels before
                // subtracting the view centre.
                offset.x = (int) ((zeroTile.pixelOffset.x * pixelRatio) - viewCenter.x);
                offset.y = (int) ((zeroTile.pixelOffset.y * pixelRatio) - viewCenter.y);
            } else {
                offset.x = zeroTile.pixelOffset.x - viewCenter.x;
                offset.y = zeroTile.pixelOffset.y - viewCenter.y;
            }
            subpixelOffset.x = 0;
            subpixelOffset.y = 0;
            // Until here, our map should be centered
            // Next step is to check which routeNodes have changed, and then really go ahead
            // and make tiles a reality...
            for (int y = 0; y < tileCount.y; y++) {
                for (int x = 0; x < tileCount.x; x++) {
                    // Create this tile
                    RouteNode bTile = new RouteNode(zeroTile);
                    bTile.block.x += x;
                    bTile.block.y += y;
                    // Check if this routeNode is not set
                    int idx = (tileCount.x * y) + x;
                    // Reuse scan may find an equal tile elsewhere in the grid, clearing its old
                    // cell, so loaded images survive a recentre.
                    if (this.tiles[idx] == null) {
                        // If it is not set, check if this tile can be reused
                        this.tiles[idx] = reuseTile(bTile);
                    } else {
                        // Only cells whose tile changed are cleared and replaced; equal tiles keep
                        // their drawn image.
                        if (!this.tiles[idx].equals(bTile)) {
                            // Clear this tile
                            redrawTileAt(false, x, y);
                            // Don't forget to check if this tile can be reused
                            this.tiles[idx] = reuseTile(bTile);
                        }
                    }
                }
            }
            // Update pan
            updatePan();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Attempt to reuse an existing tile equal to the given one; returns the
     * given one if none matches.
     */
    private RouteNode reuseTile(RouteNode routeNode) {
        synchronized (tilesLock) {
            // Go through all tiles, and see if there are any tiles that can be reused
            for (int x = 0; x < tileCount.x; x++) {
                for (int y = 0; y < tileCount.y; y++) {
                    // Which tile is this?
                    int idx = (tileCount.x * y) + x;
                    // Is this tile set?
                    RouteNode bTile = this.tiles[idx];
                    if (bTile != null) {
                        // Ok, tile is set... now lets see if the given routeNode can be reused
                        if (bTile.equals(routeNode)) {
                            // Remove tile from map
                            this.tiles[idx] = null;
                            redrawTileAt(false, x, y);
                            // Return routeNode
                            return bTile;
                        }
                    }
                }
            }
            return routeNode;
        }
    }

    /**
     * Paint the visible part of the map at the given top-left screen position.
     */
    public final void paint(Graphics g, IntXY topLeft) {
        try {
            // Don't paint if given Graphics instance is null!
            if (g != null) {
                // Save and set clipping area
                int x = g.getClipX();
                int y = g.getClipY();
                int w = g.getClipWidth();
                int h = g.getClipHeight();
                g.setClip(topLeft.x, topLeft.y, mapWidth, mapHeight);
                // Reset translation to the origin
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                // Paint image
                synchronized (viewLock) {
                    // animState 1 draws the blank grid and then the scaled snapshot of the old map
                    // while zooming.
                    if (animated && animState == 1) {
                        // Draw blank background, then the scaled overlay
                        for (int y2 = 0; y2 < ((mapHeight + tileHeight - 1) / tileHeight); y2++)
                            for (int x2 = 0; x2 < ((mapWidth + tileWidth - 1) / tileWidth); x2++)
                                drawEmptyTile(g, topLeft.x + (x2 * tileWidth), topLeft.y + (y2 * tileHeight));
                        overlayRenderer.draw(g,
                                animStartOffset.x + viewCenter.x,
                                animStartOffset.y + viewCenter.y,
                                animFromZoom, zoomLevel, animProgress);
                    } else if (animated && animState == 2) {
                        // Final frame: composite + redraw + back to idle
                        for (int y2 = 0; y2 < ((mapHeight + tileHeight - 1) / tileHeight); y2++)
                            for (int x2 = 0; x2 < ((mapWidth + tileWidth - 1) / tileWidth); x2++)
                                drawEmptyTile(g, topLeft.x + (x2 * tileWidth), topLeft.y + (y2 * tileHeight));
                        overlayRenderer.draw(g,
                                topLeft.x + animStartOffset.x + viewCenter.x,
                                topLeft.y + animStartOffset.y + viewCenter.y,
                                animFromZoom,
                                zoomLevel,
                                animProgress);
                        // The last animation frame clears the composited image with force, since
                        // tile clears were suppressed while animating, and then returns to idle.
                        redrawTiles(true);
                        animState = 0;
                    } else {
                        // offset is the view's top-left inside mapImage, so the image is drawn
                        // shifted back by it.
                        g.drawImage(mapImage, topLeft.x - offset.x, topLeft.y - offset.y, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Restore clipping area
                g.setClip(x, y, w, h);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void zoomIn() {
        try {
            setZoom(zoomLevel + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void zoomOut() {
        try {
            setZoom(zoomLevel - 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setZoomRange(int maxZoomLevel, int minZoomLevel) {
        // Arguments may come in either order; min and max are sorted, and the current zoom is
        // clamped into the range.
        this.minZoom = Math.min(maxZoomLevel, minZoomLevel);
        this.maxZoom = Math.max(maxZoomLevel, minZoomLevel);
        setZoom(Math.min(this.maxZoom, Math.max(this.minZoom, zoomLevel)));
    }

    /**
     * Request a new zoom level, clamped to the zoom limits.
     *
     * @param target_zoom
     *            the requested zoom level
     */
    public final void setZoom(int target_zoom) {
        try {
            // Don't proceed before the map has been built
            if (!ready)
                return;
            // Clamp zoom level
            int newZoomLevel = Math.max(this.minZoom, Math.min(this.maxZoom, target_zoom));
            // Unchanged clamped zoom queues nothing, so a request at a limit is ignored.
            if (this.zoomLevel != newZoomLevel) {
                queueRequest(getCenter(), newZoomLevel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final int getZoom() {
        return this.zoomLevel;
    }

    public final int getMinZoom() {
        return this.minZoom;
    }

    public final int getMaxZoom() {
        return this.maxZoom;
    }

    private void updatePan() {
        try {
            // Verify and calculate panning op
            if (panDelta.x != 0 || panDelta.y != 0) {
                // Are we panning now?
                if (initialized || averageTileLoad() > 0) {
                    // Verify pan step
                    int startX, startY;
                    int mult = panSmoothing;
                    do {
                        // Remember the map position
                        startX = offset.x;
                        startY = offset.y;
                        // Average a few (panSmoothing) steps to the pan destination
                        double newX = ((((offset.x * mult) + (offset.x + panDelta.x)) / ((double) (mult + 1))));
                        double newY = ((((offset.y * mult) + (offset.y + panDelta.y)) / ((double) (mult + 1))));
                        this.offset.x = (int) newX;
                        this.offset.y = (int) newY;
                        // Round up fractions above one half (critical for finally reaching clean step)
                        if ((newX - offset.x) > 0.5)
                            offset.x++;
                        if ((newY - offset.y) > 0.5)
                            offset.y++;
                        // Find step
                        int ixStep = offset.x - startX;
                        int iyStep = offset.y - startY;
                        // Check?
                        if (ixStep != 0 || iyStep != 0) {
                            break;
                        }
                        // Proceed with less mult
                    } while (--mult != -1);
                    // Last chance check
                    if (offset.x != startX || offset.y != startY) {
                        // subpixelOffset accumulates the total pixel movement since the last
                        // rebuild and is what getCenter() converts back into a map position.
                        subpixelOffset.x += (offset.x - startX);
                        subpixelOffset.y += (offset.y - startY);
                        panDelta.x -= (offset.x - startX);
                        panDelta.y -= (offset.y - startY);
                    } else {
                        // Finally step to the destination
                        offset.x += panDelta.x;
                        offset.y += panDelta.y;
                        subpixelOffset.x += panDelta.x;
                        subpixelOffset.y += panDelta.y;
                        panDelta.x = 0;
                        panDelta.y = 0;
                    }
                }
            }
            // Shift as long as shift-ops are being performed
            int tries = 0;
            // The view rectangle [offset, offset + map size) must lie inside the composited image;
            // only when it touches an edge are whole tile rows or columns shifted.
            if (offset.x + mapWidth < mapPixelSize.x && // if not near right...
                    offset.x >= 0 && // and not near left...
                    offset.y >= 0 && // and not near top...
                    offset.y + mapHeight < mapPixelSize.y) { // and not near bottom
                // ...then there's no need to shift tiles
            } else {
                while (shiftTiles()) {
                    // Each shift moves offset by one tile, so more than 10 shifts in one frame
                    // means the grid cannot settle; the loop gives up rather than spin.
                    if (++tries > 10) {
                        log("pan()",
                                "Thresholds bounce! review map tile dimensions, pan dimensions, pan threshold and number of tiles!");
                        break;
                    }
                }
            }
            // Update pan costs
            updateTileDistances();
        } catch (Exception ex) {
            ex.printStackTrace();
            log("panInternal()", ex.getMessage());
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            log("panInternal()", "OutOfMemoryError: " + err.getMessage());
        }
    }

    private void updateTileDistances() {
        try {
            // Update tile cost
            // Start with center
            // This center refers to the center (half) of the map
            long centerX = viewCenter.x;
            long centerY = viewCenter.y;
            // Go over all tile and update their cost
            for (int y = 0; y < tileCount.y; y++) {
                for (int x = 0; x < tileCount.x; x++) {
                    // Center point of this tile
                    long tileCenterX = -offset.x + (x * tileWidth) + (tileWidth / 2);
                    long tileCenterY = -offset.y + (y * tileHeight) + (tileHeight / 2);
                    // Distance relative to _center_
                    long deltaX = tileCenterX - centerX;
                    long deltaY = tileCenterY - centerY;
                    // Calculate distance
                    double distance = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
                    // Set cost
                    tiles[(y * tileCount.x) + x].cost = distance;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean shiftTiles() {
        boolean shift = false;
        // Don't shift at all before the map has been built
        if (!ready)
            return shift;
        // Shift
        try {
            if (offset.x < 0) {
                // Reset map position
                offset.x += tileWidth;
                // Redraw map image
                redrawEdges(false, true, false, false);
                // Clear left column
                if (!animated || animState == 0)
                    for (int y = 0; y < tileCount.y; y++)
                        drawEmptyTile(bufferGraphics, 0, (tileHeight * y));
                // Shift tiles
                for (int y = 0; y < tileCount.y; y++) {
                    // Pointer to tiles
                    int idx = (tileCount.x * y);
                    // Shift
                    for (int x = (tileCount.x - 1); x > 0; x--)
                        this.tiles[idx + x] = this.tiles[idx + (x - 1)];
                }
                // Fill column 0 with new tiles
                for (int y = 0; y < tileCount.y; y++) {
                    // The new left column is derived from its right neighbour, now at index 1,
                    // with one lower tile x; the old rightmost tiles are dropped from the array.
                    RouteNode bTile = new RouteNode(this.tiles[(y * tileCount.x) + 1]);
                    bTile.block.x--;
                    this.tiles[(y * tileCount.x) + 0] = bTile;
                }
                shift = true;
            } else if (offset.x + mapWidth > mapPixelSize.x) {
                // Reset map position
                offset.x -= tileWidth;
                // Redraw map image
                redrawEdges(true, false, false, false);
                // Clear right column
                if (!animated || animState == 0)
                    for (int y = 0; y < tileCount.y; y++)
                        drawEmptyTile(bufferGraphics, mapPixelSize.x - tileWidth, (tileHeight * y));
                // Shift tiles
                for (int y = 0; y < tileCount.y; y++) {
                    // Pointer to tiles
                    int idx = (tileCount.x * y);
                    // Shift
                    for (int x = 0; x < (tileCount.x - 1); x++)
                        this.tiles[idx + x] = this.tiles[idx + (x + 1)];
                }
                // Fill column tileCount.x-1 with new tiles
                for (int y = 0; y < tileCount.y; y++) {
                    // The new rightmost column is derived from the column just left of it, with
                    // one higher tile x.
                    RouteNode bTile = new RouteNode(this.tiles[(y * tileCount.x) + (tileCount.x - 2)]);
                    bTile.block.x++;
                    this.tiles[(y * tileCount.x) + (tileCount.x - 1)] = bTile;
                }
                shift = true;
            } else if (offset.y < 0) {
                // Reset map position
                offset.y += tileHeight;
                // Redraw map image
                redrawEdges(false, false, false, true);
                // Clear top row
                if (!animated || animState == 0)
                    for (int x = 0; x < tileCount.x; x++)
                        drawEmptyTile(bufferGraphics, (tileWidth * x), 0);
                // Shift tiles
                for (int y = (tileCount.y - 1); y > 0; y--) {
                    for (int x = 0; x < (tileCount.x); x++) {
                        this.tiles[((tileCount.x * y) + x)] = this.tiles[((tileCount.x * (y - 1)) + x)];
                    }
                }
                // Fill row 0 with new tiles
                for (int x = 0; x < tileCount.x; x++) {
                    // The new top row is derived from row 1, which after the shift holds the
                    // former top row, with one lower tile y.
                    RouteNode bTile = new RouteNode(this.tiles[(1 * tileCount.x) + x]);
                    bTile.block.y--;
                    this.tiles[(0 * tileCount.x) + x] = bTile;
                }
                shift = true;
            } else if (offset.y + mapHeight > mapPixelSize.y) {
                // Reset map position
                offset.y -= tileHeight;
                // Redraw map image
                redrawEdges(false, false, true, false);
                // Clear bottom row
                if (!animated || animState == 0)
                    for (int x = 0; x < tileCount.x; x++)
                        drawEmptyTile(bufferGraphics, (tileWidth * x), (tileHeight * (tileCount.y - 1)));
                // Shift tiles
                for (int y = 0; y < (tileCount.y - 1); y++) {
                    for (int x = 0; x < (tileCount.x); x++) {
                        this.tiles[((tileCount.x * y) + x)] = this.tiles[((tileCount.x * (y + 1)) + x)];
                    }
                }
                // Fill row tileCount.y-1 with new tiles
                for (int x = 0; x < tileCount.x; x++) {
                    // The new bottom row is derived from the row above it, with one higher tile y.
                    RouteNode bTile = new RouteNode(this.tiles[((tileCount.y - 2) * tileCount.x) + x]);
                    bTile.block.y++;
                    this.tiles[((tileCount.y - 1) * tileCount.x) + x] = bTile;
                }
                shift = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return shift;
    }

    private static void log(String method, String message) {
        try {
            System.out.println("MAP: " + method + ": " + message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void panLeft() {
        try {
            // Consider pan dimensions
            int panDirection = -1;
            int pathLength = computePanStep(panDirection * this.panStep, panDelta.x);
            // Pan
            addPan(pathLength, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void panRight() {
        try {
            // Consider pan dimensions
            int panDirection = 1;
            int pathLength = computePanStep(panDirection * this.panStep, panDelta.x);
            // Pan
            addPan(pathLength, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void panUp() {
        try {
            // Consider pan dimensions
            int panDirection = -1;
            int pathLength = computePanStep(panDirection * this.panStep, panDelta.y);
            // Pan
            addPan(0, pathLength);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void panDown() {
        try {
            // Consider pan dimensions
            int panDirection = 1;
            int pathLength = computePanStep(panDirection * this.panStep, panDelta.y);
            // Pan
            addPan(0, pathLength);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int computePanStep(int pathRange, int activePanDelta) {
        try {
            // ...is this a dynamic pan?
            if (!dynamicPan) {
                return pathRange < 0 ? -1 : 1;
            } else {
                // ...ooh, pan is dynamic.
                // Sure lets allocate a pan step
                int max = panLimit - Math.abs(activePanDelta);
                // Find a max pan
                max = Math.max(0, max);
                // Normalize
                double norm = (Math.abs(pathRange) * (1.0 + (Math.abs(activePanDelta)) / ((double) panStep)));
                // Cap pan step with pan max
                max = Math.min(max, (int) norm);
                // Direction us?
                if (pathRange < 0)
                    max = -max;
                // Done!
                return max;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 1;
    }

    /**
     * Add the given step to the pending pan, clamped to the pan limit.
     */
    private void addPan(int x, int y) {
        try {
            // Don't pan before the map has been built
            if (!ready)
                return;
            // ...then we're free to pan
            if (initialized || averageTileLoad() > 0) {
                // Update pan
                panDelta.x = Math.max(-panLimit, Math.min(panLimit, (panDelta.x + x)));
                panDelta.y = Math.max(-panLimit, Math.min(panLimit, (panDelta.y + y)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Render loop: applies pending requests, pans and zoom animation steps.
     */
    public final void run() {
        long lastTime = System.currentTimeMillis();
        while (true) {
            try {
                // Apply the pending position request, if any
                synchronized (this.viewLock) {
                    synchronized (this.requestLock) {
                        if (this.pendingRequest != null) {
                            if (pendingRequest.targetZoom != zoomLevel) {
                                if (animated) {
                                    if (animState == 1) {
                                        if (animFromZoom != pendingRequest.targetZoom) {
                                            // Zoom level changed mid-animation: rescale the progress ratio
                                            // so the current position remains visually continuous.
                                            animProgress = animProgress * (double) (animToZoom - animFromZoom) /
                                                    (double) (pendingRequest.targetZoom - animFromZoom);
                                            animToZoom = pendingRequest.targetZoom;
                                        } else {
                                            // Same zoom as current animation — just jump to end
                                            animProgress = 1.0;
                                        }
                                    } else if (ready) {
                                        // Start new animation
                                        animProgress = 0.0;
                                        animToZoom = pendingRequest.targetZoom;
                                        animStartOffset.x = offset.x;
                                        animStartOffset.y = offset.y;
                                        animState = 1;
                                    }
                                }
                            }
                            // smoothPan requests stay pending across frames until
                            // stepTowardTarget reaches the target; other requests are applied once
                            // and cleared.
                            if (pendingRequest.smoothPan) {
                                stepTowardTarget();
                            } else {
                                applyPosition(pendingRequest, pendingRequest.targetZoom);
                                pendingRequest = null;
                            }
                        }
                    }
                }
                // Rebuild the tiles after a position change
                if (needsRedraw) {
                    synchronized (this.viewLock) {
                        rebuildTiles();
                    }
                }
                synchronized (this.viewLock) {
                    // Verify and calculate panning op and shift tiles
                    // Make sure map is loaded before attempting any of these pan ops!
                    if (ready && (panDelta.x != 0 || panDelta.y != 0)) {
                        updatePan();
                    }
                }
                // Advance the zoom animation
                if (animated && animState == 1) {
                    // Easing never reaches 1.0 exactly, so progress above 0.95 hands off to
                    // paint() for the final frame.
                    if (animProgress > 0.95) {
                        // One last frame in paint() composites and clears the tiles
                        animState = 2;
                    } else {
                        // Eases toward 1.0: with animSmoothing 3, progress goes 0 → 0.25 → 0.44 →
                        // 0.58, each frame closing a quarter of the rest.
                        animProgress = ((animProgress * animSmoothing) + 1.0) / (animSmoothing + 1);
                    }
                }
                // Sleep for a while
                Thread.sleep(Math.max(0L, this.frameDelayMs - (System.currentTimeMillis() - lastTime)));
                lastTime = System.currentTimeMillis();
            } catch (Exception ex) {
                ex.printStackTrace();
                log("run", ex.getClass() + ": " + ex.getMessage());
                // Since we might be running on a low memory device
                System.gc();
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
                log("run", "OutOfMemoryError: " + err.getMessage());
                // Since we might be running on a low memory device
                System.gc();
            } catch (Throwable tw) {
                tw.printStackTrace();
                log("run", "OutOfMemoryError: " + tw.getMessage());
                // Since we might be running on a low memory device
                System.gc();
            }
        }
    }

    /**
     * Get the current map center position
     *
     * @return the current map center position (shared instance)
     */
    public final ProjectedPoint getCenter() {
        try {
            // Reuse field-level object instead of allocating a new one each call
            double scale = getZoomScale();
            // Map y grows upward while screen y grows downward, hence the opposite signs.
            currentPosition.x = basePosition.x + (scale * this.subpixelOffset.x);
            currentPosition.y = basePosition.y - (scale * this.subpixelOffset.y);
            currentPosition.projection = basePosition.projection;
            return currentPosition;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public final ProjectedPoint pointAt(int userX, int userY) {
        ProjectedPoint root = getCenter();
        double scale = getZoomScale();
        resultPosition.set(
                root.x + (scale * (userX - this.viewCenter.x)),
                root.y + (scale * (this.viewCenter.y - userY)),
                root.projection);
        return resultPosition;
    }

    /**
     * Map position of the given screen point, relative to an already-obtained
     * {@code root}.
     *
     * @param root
     *            previously obtained via {@code getCenter()}
     * @param userX
     *            screen x
     * @param userY
     *            screen y
     * @return a scratch {@link ProjectedPoint} instance; valid until the next call
     */
    public final ProjectedPoint pointAt(ProjectedPoint root, int userX, int userY) {
        double scale = getZoomScale();
        resultPosition.set(
                root.x + (scale * (userX - this.viewCenter.x)),
                root.y + (scale * (this.viewCenter.y - userY)),
                root.projection);
        return resultPosition;
    }

    public final void setCenter(ProjectedPoint mapPosition, int zoomLevel) {
        try {
            // Clamp zoom level
            int newZoomLevel = Math.max(this.minZoom, Math.min(this.maxZoom, zoomLevel));
            synchronized (this.requestLock) {
                if (this.pendingRequest == null) {
                    this.pendingRequest = new PositionRequest(this, mapPosition, newZoomLevel, false);
                } else {
                    // Fast comparison
                    if (this.pendingRequest.x != mapPosition.x
                            || this.pendingRequest.y != mapPosition.y
                            || this.pendingRequest.targetZoom != newZoomLevel) {
                        this.pendingRequest.x = mapPosition.x;
                        this.pendingRequest.y = mapPosition.y;
                        this.pendingRequest.targetZoom = newZoomLevel;
                        this.pendingRequest.smoothPan = false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Smoothly pans to the given map position without changing the zoom
     * level. The render loop steps the pan over several frames.
     *
     * @param mapPosition
     *            the geographic position to pan to
     */
    public final void panTo(ProjectedPoint mapPosition) {
        try {
            synchronized (this.requestLock) {
                if (this.pendingRequest == null) {
                    this.pendingRequest = new PositionRequest(this, mapPosition, this.zoomLevel, true);
                } else {
                    // Fast comparison
                    if (this.pendingRequest.x != mapPosition.x
                            || this.pendingRequest.y != mapPosition.y
                            || this.pendingRequest.targetZoom != this.zoomLevel) {
                        this.pendingRequest.x = mapPosition.x;
                        this.pendingRequest.y = mapPosition.y;
                        this.pendingRequest.targetZoom = this.zoomLevel;
                        this.pendingRequest.smoothPan = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private double getZoomScale() {
        return scaleFor(zoomLevel, pixelRatio);
    }

    private double getInverseZoomScale() {
        return inverseScaleFor(zoomLevel, pixelRatio);
    }

    /**
     * Map units per screen pixel for a given zoom level and pixel ratio.
     */
    private static double scaleFor(int zoomLevel, double pixelRatio) {
        // Each zoom step doubles or halves the scale; larger pixelRatio means fewer map units per
        // pixel.
        return 1.0 / (100000.0 * AngleMath.powInt(2, zoomLevel)) / pixelRatio;
    }

    /**
     * The inverse of {@link #scaleFor(int, double)}: screen pixels per map unit.
     */
    private static double inverseScaleFor(int zoomLevel, double pixelRatio) {
        return pixelRatio * 100000.0 * AngleMath.powInt(2, zoomLevel);
    }

    /**
     * Step the current position one frame closer to {@code pendingRequest}'s
     * target. Called from {@code run()} when the pending request has the
     * smooth pan flag set.
     */
    private void stepTowardTarget() {
        if (pendingRequest == null)
            return;
        try {
            // If the pending request wants a zoom change, snap immediately
            if (zoomLevel != pendingRequest.targetZoom) {
                applyPosition(pendingRequest, pendingRequest.targetZoom);
                pendingRequest = null;
                return;
            }
            // Find out how far the current view is from the pending position, in pixels
            ProjectedPoint root = getCenter();
            double inv = getInverseZoomScale();
            int dx = (int) ((pendingRequest.x - root.x) * inv);
            // Negated because screen y grows downward while map y grows upward.
            int dy = -(int) ((pendingRequest.y - root.y) * inv);
            // One-screen in-view condition
            if (Math.abs(dx) < this.mapWidth && Math.abs(dy) < this.mapHeight) {
                if (Math.abs(dx) <= 0 && Math.abs(dy) <= 0) {
                    // We've arrived
                    pendingRequest = null;
                    return;
                }
                // Set panDelta to reach pending position, updatePan() will step it over
                // several frames to avoid a sharp jump
                this.panDelta.x = dx;
                this.panDelta.y = dy;
            } else {
                redrawTiles(false);
                applyPosition(pendingRequest, pendingRequest.targetZoom);
                pendingRequest = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calculate average tile load, since some tiles might have been reused
     * (cleared) by prior pans!
     */
    private int averageTileLoad() {
        try {
            if (needsRedraw)
                return 0;
            int sum = 0;
            for (int idx = 0; idx < this.tiles.length; idx++) {
                if (this.tiles[idx] != null) {
                    sum += this.tiles[idx].progress;
                }
            }
            // Integer average over all cells, including empty ones, so a little progress across a
            // large grid rounds down to 0.
            sum = sum / this.tiles.length;
            return sum;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * @return the tile provider
     */
    public final HttpClient getTileLoader() {
        try {
            return this.tileLoader;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public final void setTile(RouteNode routeNode, Image tileImage) throws Exception {
        try {
            // Avoid anything while a zoom animation is underway
            while (this.animState != 0) {
                Thread.sleep(50L);
            }
            // Anyway, find tile
            synchronized (this.viewLock) {
                synchronized (this.tilesLock) {
                    for (int i = 0; i < this.tiles.length; i++) {
                        if (this.tiles[i].equals(routeNode)) {
                            // Set tile image
                            this.tiles[i] = routeNode;
                            // Hm.. to support zoom effect, we need to determine in which direction we're
                            // moving
                            this.animFromZoom = routeNode.zoom;
                            // Do we try to draw an image or raise an exception
                            if (tileImage != null) {
                                // Calculate tile location within mapImage
                                int tx = (i % this.tileCount.x) * tileWidth;
                                int ty = (i / this.tileCount.x) * tileHeight;
                                // Draw tile on map image
                                this.bufferGraphics.drawImage(tileImage, tx, ty, Graphics.TOP | Graphics.LEFT);
                            } else {
                                routeNode.invalidate();
                            }
                            return;
                        }
                    }
                    // Tile is no longer part of the map
                    routeNode.markDone();
                }
            }
        } catch (Throwable tw) {
            throw new Exception(tw.getMessage());
        }
    }

    private void redrawTiles(boolean force) {
        // True when tile clears may proceed: either zoom animation is off or no animation frame is
        // in progress; clears are skipped mid-animation so the scaled overlay keeps its source
        // pixels.
        boolean idle = ((this.animated && animState != 0) == false);
        if (idle || force) {
            for (int y = 0; y < tileCount.y; y++)
                for (int x = 0; x < tileCount.x; x++)
                    drawEmptyTile(bufferGraphics, (x * tileWidth), (y * tileHeight));
        }
    }

    private void redrawTileAt(boolean force, int x, int y) {
        boolean idle = ((this.animated && animState != 0) == false);
        if (idle || force) {
            drawEmptyTile(bufferGraphics, (x * tileWidth), (y * tileHeight));
        }
    }

    private void drawEmptyTile(Graphics g, int left, int top) {
        if (emptyTileImage != null) {
            g.drawImage(emptyTileImage, left, top, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(mapConfig.backgroundColor);
            g.fillRect(left, top, tileWidth, tileHeight);
            if (mapConfig.showGrid) {
                g.setColor(mapConfig.gridColor);
                // Squares stop one square short of the right and bottom edges, unlike the pattern
                // drawn in configure.
                for (int y = 0; y < (tileHeight - 8); y += 8)
                    for (int x = 0; x < (tileWidth - 8); x += 8)
                        if ((x + y) % (8 * 2) == 0)
                            g.fillRect(x + left, y + top, 8, 8);
            }
        }
    }

    private void redrawEdges(boolean left, boolean right, boolean top, boolean bottom) {
        boolean idle = ((this.animated && animState != 0) == false);
        if (idle == false)
            return;
        int fromX, toX, incX;
        if (right) {
            // The loop starts at the edge the content moves toward so each cell copies from a
            // neighbour that has not yet been overwritten in this pass.
            fromX = tileCount.x - 1;
            toX = 1;
            incX = -1;
        } else if (left) {
            fromX = 0;
            toX = tileCount.x - 2;
            incX = +1;
        } else {
            fromX = 0;
            toX = tileCount.x - 1;
            incX = 0;
        }
        int fromY, toY, incY;
        if (bottom) {
            fromY = tileCount.y - 1;
            toY = 1;
            incY = -1;
        } else if (top) {
            fromY = 0;
            toY = tileCount.y - 2;
            incY = +1;
        } else {
            fromY = 0;
            toY = tileCount.y - 1;
            incY = 0;
        }
        // Loop direction follows from the bounds; with incX 0 and incY 0 every cell would copy
        // onto itself.
        int adjX = fromX <= toX ? 1 : -1, adjY = fromY <= toY ? 1 : -1;
        for (int x = fromX; (x <= toX && adjX > 0) || (x >= toX && adjX < 0); x += adjX)
            for (int y = fromY; (y <= toY && adjY > 0) || (y >= toY && adjY < 0); y += adjY) {
                bufferGraphics.setClip((x * tileWidth), (y * tileHeight), tileWidth, tileHeight);
                // Drawing mapImage onto its own Graphics, clipped to one cell, offset by one tile,
                // copies the neighbouring cell (x + incX, y + incY) into cell (x, y).
                bufferGraphics.drawImage(mapImage, (x * tileWidth) - ((x + incX) * tileWidth),
                        (y * tileHeight) - ((y + incY) * tileHeight), Graphics.TOP | Graphics.LEFT);
                bufferGraphics.setClip(0, 0, mapPixelSize.x, mapPixelSize.y);
            }
        bufferGraphics.setClip(0, 0, mapPixelSize.x, mapPixelSize.y);
    }

    /**
     * Reports the view centre, in view pixels, as the local point.
     */
    @Override
    public final IntXY getViewCenter(IntXY center) {
        center.x = viewCenter.x;
        center.y = viewCenter.y;
        return center;
    }

}
