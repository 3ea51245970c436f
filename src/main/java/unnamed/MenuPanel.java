package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 Provides a panel which can display a list of items and a detail panel
 */
public final class MenuPanel extends Composite {
    private Composite sourceList = new Composite(screen);
    private Composite visibleList = new Composite(screen);
    
    private Widget listener;
    
    private int selectedIndex = -1;
    
    public WidgetListener onSelect = null;
    public boolean circular = false;
    
    private IntXY tempPoint = new IntXY();
    
    public MenuPanel(BaseScreen screen, IntXY bounds) {
        super(screen);
        addChild(visibleList, minPriority);
        addChild(sourceList, maxPriority);
        this.bounds.set(bounds);
        clipEnabled = false;
        visibleList.clipEnabled = false;
        sourceList.clipEnabled = false;
    }

    public Vector getItems() {
        return sourceList.getChildren();
    }
    
    public synchronized void setListener(Widget listener) {
        if (this.listener != null) {
            visibleList.removeChild(this.listener);
        }
        this.listener = listener;
        if (listener instanceof Composite) {
            ((Composite) listener).clipEnabled = false;
        }
        if (selectedIndex != -1) {
            visibleList.addChild(listener);
        }
        updateDetail();
    }
    
    public synchronized boolean handleKeyPress(int keyCode) {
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
        tempPoint.set(0, sourceList.getBounds().y);
        item.setPosition(tempPoint);        
        if (item instanceof Composite) {
            ((Composite) item).clipEnabled = false;
        }
        if (selectedIndex == -1 && listener != null) {
            selectedIndex = 0;
            visibleList.addChild(listener);
            if (item instanceof Toggleable) {
                ((Toggleable) item).setSelected(true);
            }
            sourceList.addChild(item);
            updateDetail();
        } else {
            sourceList.addChild(item);
        }
    }

    public synchronized void removeItem(Widget item) {
        // Only an item at or before the selected one moves the selection index.
        int index = sourceList.getChildren().indexOf(item);
        sourceList.removeChild(item);
        if (index != -1 && index <= selectedIndex) selectedIndex--;
        updateBounds();
        layoutItems();
    }
    
    public Widget getSelected() {
        if (selectedIndex != -1) {
            return (Widget) sourceList.getChildren().elementAt(selectedIndex);
        } else {
            return null;
        }
    }
    
    public void selectNext() {
        if (sourceList.getChildren().size() == 0) return; // an empty menu has nothing to select
        int oldIndex = selectedIndex;
        
        selectedIndex++;
        if (circular) {
            selectedIndex = (selectedIndex + sourceList.getChildren().size()) % sourceList.getChildren().size();
        } else {
            selectedIndex = Math.min(sourceList.getChildren().size() - 1, selectedIndex);
        }
        if (oldIndex != selectedIndex) {
            updateSelection(oldIndex);
        }
        
        layoutItems();
        updateBounds();
    }

    public void selectPrevious() {
        if (sourceList.getChildren().size() == 0) return; // an empty menu has nothing to select
        int oldIndex = selectedIndex;
        
        selectedIndex--;
        if (circular) {
            selectedIndex = (selectedIndex + sourceList.getChildren().size()) % sourceList.getChildren().size();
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
                sourceList.getChildren().elementAt(oldIndex)) instanceof Toggleable) {
            ((Toggleable) oldSelected).setSelected(false);
            ((Toggleable) oldSelected).setLocked(false);
        }
        Object selected;
        if ((selected =
                sourceList.getChildren().elementAt(selectedIndex)) instanceof Toggleable) {
            ((Toggleable) selected).setSelected(true);
            ((Toggleable) selected).setLocked(true);
        }
    }

    private void layoutItems() {
        Widget selected = getSelected();
        if (selected != null) {
            tempPoint.set(selected.position);
            tempPoint.translate(sourceList.position);
            boolean scrolledToStart = tempPoint.y < 0;
            boolean scrolledToEnd = tempPoint.y + selected.getBounds().y >= getBounds().y;
            if (scrolledToEnd) {
                int scrollEnd = sourceList.getBounds().y;
                int relativeStart = scrollEnd - (selected.position.y + selected.getBounds().y);
                int absoluteStart = scrollEnd - relativeStart;
                int solution = - (absoluteStart - getBounds().y);
                tempPoint.set(sourceList.position.x, solution);
                sourceList.setPosition(tempPoint);
                visibleList.setPosition(tempPoint);
            } else if (scrolledToStart) {
                tempPoint.set(sourceList.position.x, -selected.position.y);
                sourceList.setPosition(tempPoint);
                visibleList.setPosition(tempPoint);
            }
            updateDetail();
        }
    }
    
    private void updateDetail() {
        Widget selected;
        if (listener != null && (selected = getSelected()) != null) {
            listener.setPosition(selected.position);
            listener.onLayout(selected.getBounds());
            // The bounds follow the moved marker, as painting skips children outside them.
            visibleList.updateBounds();
        }        
    }
    
    public synchronized void clear() {
        sourceList.clearChildren();
        selectedIndex = -1;
        visibleList.removeChild(listener);
    }

    public synchronized void select(Widget item) {
        if (item != null && sourceList.containsChild(item)) {
            for (int i = 0; i < sourceList.getChildren().size(); i++) {
                if (sourceList.getChildren().elementAt(i) == item) {
                    selectedIndex = i;
                    
                    updateSelection(selectedIndex);
                } else {
                    if (sourceList.getChildren().elementAt(i) instanceof Toggleable) {
                        ((Toggleable) sourceList.getChildren().elementAt(i)).setSelected(false);
                        ((Toggleable) sourceList.getChildren().elementAt(i)).setLocked(false);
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
    
    public void updateBounds() {
        Object items[] = new Object[sourceList.getChildren().size()];        
        sourceList.getChildren().copyInto(items);
        sourceList.clearChildren();
        for (int i = 0; i < items.length; i++) {
            addItem((Widget) items[i]);
        }
        layoutItems();
    }
    
    public void scroll(int unitsX, int unitsY) {
        sourceList.position.translate(unitsX, unitsY);
        visibleList.position.translate(unitsX, unitsY);
    }
}
