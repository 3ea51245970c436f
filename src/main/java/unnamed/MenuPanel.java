/*
 * Shows a vertical list of widgets with a marker widget drawn behind the selected one, and moves
 * the selection by key presses or direct calls. Items live in one child composite and the marker
 * in another, which is added at lower priority. Both layers move by the same offset, so the marker
 * stays under its item when the list scrolls. Selection changes update the Toggleable flags,
 * layoutItems scrolls the selection into view, and updateMarker fits the marker onto it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 Provides a panel which can display a list of items and a marker behind the selected one
 */
public final class MenuPanel extends Composite {
    private Composite itemList = new Composite(screen);
    private Composite markerLayer = new Composite(screen);
    
    private Widget marker;
    
    /**
     * Index into itemList's children, or -1 when nothing is selected.
     */
    private int selectedIndex = -1;
    
    /**
     * Called with the selected widget when key code 6 arrives; the list is then rebuilt through
     * updateBounds.
     */
    public WidgetListener onSelect = null;
    public boolean circular = false;
    
    private IntXY tempPoint = new IntXY();
    
    public MenuPanel(BaseScreen screen, IntXY bounds) {
        super(screen);
        addChild(markerLayer, minPriority);
        addChild(itemList, maxPriority);
        this.bounds.set(bounds);
        clipEnabled = false;
        markerLayer.clipEnabled = false;
        itemList.clipEnabled = false;
    }

    public Vector getItems() {
        return itemList.getChildren();
    }
    
    /**
     * The old marker is removed first. The new one joins its layer only if something is already
     * selected; otherwise addItem adds it along with the first item.
     */
    public synchronized void setMarker(Widget marker) {
        if (this.marker != null) {
            markerLayer.removeChild(this.marker);
        }
        this.marker = marker;
        if (marker instanceof Composite) {
            ((Composite) marker).clipEnabled = false;
        }
        if (selectedIndex != -1) {
            markerLayer.addChild(marker);
        }
        updateMarker();
    }
    
    public synchronized boolean handleKeyPress(int keyCode) {
        // Children get the key first, and the panel acts only when they do not consume it. Code 2
        // moves the selection back, 3 moves it forward, and 6 fires onSelect even with no handler.
        // Any other code is reported as unhandled.
        if (!super.handleKeyPress(keyCode)) {
            switch (keyCode) {
                case 2:
                    selectPrevious();
                    return true;
                case 3:
                    selectNext();
                    return true;
                case 6:
                    Widget selected; 
                    if ((selected = getSelected()) != null && onSelect != null) {
                        onSelect.accept(selected);
                        updateBounds();
                    }
                    return true;
                default:
                    return false;
            }
        }
        return true;
    }
    
    public synchronized void addItem(Widget item) {
        tempPoint.set(0, itemList.getBounds().y);
        item.setPosition(tempPoint);        
        if (item instanceof Composite) {
            ((Composite) item).clipEnabled = false;
        }
        // The first item added while a marker is present and nothing is selected becomes index 0
        // and is set selected, and the marker joins its layer. Without a marker, nothing is
        // selected here.
        if (selectedIndex == -1 && marker != null) {
            selectedIndex = 0;
            markerLayer.addChild(marker);
            if (item instanceof Toggleable) {
                ((Toggleable) item).setSelected(true);
            }
            itemList.addChild(item);
            updateMarker();
        } else {
            itemList.addChild(item);
        }
    }

    public synchronized void removeItem(Widget item) {
        // Only an item at or before the selected one moves the selection index.
        int index = itemList.getChildren().indexOf(item);
        itemList.removeChild(item);
        if (index != -1 && index <= selectedIndex) selectedIndex--;
        updateBounds();
        layoutItems();
    }
    
    public Widget getSelected() {
        if (selectedIndex != -1) {
            return (Widget) itemList.getChildren().elementAt(selectedIndex);
        } else {
            return null;
        }
    }
    
    public void selectNext() {
        if (itemList.getChildren().size() == 0) return; // an empty menu has nothing to select
        int oldIndex = selectedIndex;
        
        // Starting from no selection (-1) this lands on 0. With 3 items and wrapping, 2 becomes 3,
        // then (3 + 3) % 3 = 0; without wrapping the index stays at 2.
        selectedIndex++;
        if (circular) {
            selectedIndex = (selectedIndex + itemList.getChildren().size()) % itemList.getChildren().size();
        } else {
            selectedIndex = Math.min(itemList.getChildren().size() - 1, selectedIndex);
        }
        if (oldIndex != selectedIndex) {
            updateSelection(oldIndex);
        }
        
        layoutItems();
        updateBounds();
    }

    public void selectPrevious() {
        if (itemList.getChildren().size() == 0) return; // an empty menu has nothing to select
        int oldIndex = selectedIndex;
        
        // With 3 items and wrapping, 0 becomes -1, then (-1 + 3) % 3 = 2, since adding the size
        // first keeps the remainder from going negative. Without wrapping, the index stops at 0.
        selectedIndex--;
        if (circular) {
            selectedIndex = (selectedIndex + itemList.getChildren().size()) % itemList.getChildren().size();
        } else {
            selectedIndex = Math.max(0, selectedIndex);
        }
        if (oldIndex != selectedIndex) {
            updateSelection(oldIndex);
        }
        
        layoutItems();
        
        updateBounds();
    }

    private void updateSelection(int oldIndex) {
        Object oldSelected;
        if (oldIndex != -1 && (oldSelected =
                itemList.getChildren().elementAt(oldIndex)) instanceof Toggleable) {
            ((Toggleable) oldSelected).setSelected(false);
            ((Toggleable) oldSelected).setLocked(false);
        }
        Object selected;
        if ((selected =
                itemList.getChildren().elementAt(selectedIndex)) instanceof Toggleable) {
            ((Toggleable) selected).setSelected(true);
            ((Toggleable) selected).setLocked(true);
        }
    }

    private void layoutItems() {
        Widget selected = getSelected();
        if (selected != null) {
            tempPoint.set(selected.position);
            tempPoint.translate(itemList.position);
            boolean aboveView = tempPoint.y < 0;
            boolean belowView = tempPoint.y + selected.getBounds().y >= getBounds().y;
            if (belowView) {
                int scrollEnd = itemList.getBounds().y;
                int relativeStart = scrollEnd - (selected.position.y + selected.getBounds().y);
                int absoluteStart = scrollEnd - relativeStart;
                // These steps come down to the panel height minus the item's bottom, which puts
                // the item's bottom on the panel's bottom edge. With a panel height of 100 and an
                // item at 120 that is 20 tall, the offset is -40, showing the item at 80 to 100.
                int scrollY = - (absoluteStart - getBounds().y);
                tempPoint.set(itemList.position.x, scrollY);
                itemList.setPosition(tempPoint);
                markerLayer.setPosition(tempPoint);
            } else if (aboveView) {
                tempPoint.set(itemList.position.x, -selected.position.y);
                itemList.setPosition(tempPoint);
                markerLayer.setPosition(tempPoint);
            }
            updateMarker();
        }
    }
    
    private void updateMarker() {
        Widget selected;
        if (marker != null && (selected = getSelected()) != null) {
            marker.setPosition(selected.position);
            marker.onLayout(selected.getBounds());
            // The bounds follow the moved marker, as painting skips children outside them.
            markerLayer.updateBounds();
        }        
    }
    
    public synchronized void clear() {
        itemList.clearChildren();
        selectedIndex = -1;
        markerLayer.removeChild(marker);
    }

    /**
     * Items not in the list are ignored, though the layout is still refreshed. The chosen item
     * goes through updateSelection with its own index, which leaves it selected and locked, and
     * every other Toggleable item is cleared.
     */
    public synchronized void select(Widget item) {
        if (item != null && itemList.containsChild(item)) {
            for (int i = 0; i < itemList.getChildren().size(); i++) {
                if (itemList.getChildren().elementAt(i) == item) {
                    selectedIndex = i;
                    
                    updateSelection(selectedIndex);
                } else {
                    if (itemList.getChildren().elementAt(i) instanceof Toggleable) {
                        ((Toggleable) itemList.getChildren().elementAt(i)).setSelected(false);
                        ((Toggleable) itemList.getChildren().elementAt(i)).setLocked(false);
                    }
                }
            }
        }
        layoutItems();
    }
    
    public synchronized void paint(Graphics g, int xOff, int yOff) {
        g.setClip(position.x + xOff, position.y + yOff, bounds.x, bounds.y);
        super.paint(g, xOff, yOff);
    }
    
    /**
     * Empties the list and passes each item back through addItem in the same order, so their
     * positions are assigned again. If the selection is -1 and a marker exists, the first item
     * becomes selected again.
     */
    public void updateBounds() {
        Object items[] = new Object[itemList.getChildren().size()];        
        itemList.getChildren().copyInto(items);
        itemList.clearChildren();
        for (int i = 0; i < items.length; i++) {
            addItem((Widget) items[i]);
        }
        layoutItems();
    }
    
    public void scroll(int unitsX, int unitsY) {
        itemList.position.translate(unitsX, unitsY);
        markerLayer.position.translate(unitsX, unitsY);
    }
}
