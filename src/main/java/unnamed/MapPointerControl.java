/*
 * Turns pointer gestures into map panning. A press records the screen point, the map center and
 * the map point under the pointer. Each drag pans the map from the saved center by the pointer's
 * offset. A release within 10 pixels of the press counts as a tap: it is offered to the overlay
 * first, and otherwise the map is centred on the tapped point.
 */
package unnamed;

/** A map control plugin to translate mouse control events into map scrolling, pointer dragging actions.
 */
public final class MapPointerControl extends Plugin {
	/** Start offset of pointer being dragged */
	private int downX;
	private int downY;
	/** Item being dragged */
	private ProjectedPoint startPoint;
	private ProjectedPoint mapOrigin;
	private IntXY offset;
	
	public MapPointerControl(ViewContainer view)
	{
		super(view, "MapPointerControl");
		downX = -1;
		downY = -1;
		offset = new IntXY();
	}
	
	public final boolean handlePointerPressed(int x, int y) {
		downX = x;
		downY = y;
		mapOrigin = new ProjectedPoint(container.getCenter());
		startPoint = new ProjectedPoint(container.pointAt(x, y));
		return true;
	}
	
	public final boolean handlePointerDragged(int x, int y) {
		try {
			if (container == null) {
				return false;
			}
			container.getViewCenter(offset);
			// The offset is measured from mapOrigin, not from the previous drag, so the pan does
			// not drift; e.g. dragging 30 pixels right passes -30 plus offset.x.
			container.panTo(container.pointAt(mapOrigin, -x + downX + offset.x, -y + downY + offset.y));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final boolean handlePointerReleased(int x, int y) {
		try {
			boolean result = false;
			if (container == null) {
				return false;
			}

			int distance = IntXY.distance(new IntXY(x, y), new IntXY(downX, downY));
			if (distance < 10) {
				result = container.overlay.handleTouch(startPoint, x, y);
				if (!result) {
					container.panTo(startPoint);
					result = true;
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
