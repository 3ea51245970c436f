package unnamed;

/**
 * Composite pairing a ImageOverlay with a TextLabel; a ScrollingWidget is attached only
 * while selected. Unselected height is the laid-out bounds plus 8.
 */
public final class SplitPanel extends Composite implements Toggleable {
    // Cursor for positioning children consistently
    private IntXY layoutCursor = new IntXY();

    // Whether this panel is selected
    private boolean finished;

    // Visual and text children managed by this panel
    private ImageOverlay topItem;
    private TextLabel leftItem;
    private ScrollingWidget rightItem;

    // Styles for states (normal and focused, for left and right item)
    private TextStyle leftStyle;
    private TextStyle leftFocusStyle;
    private TextStyle rightStyle;
    private TextStyle rightFocusStyle;

    public SplitPanel(BaseScreen screen,
                      ImageOverlay topItem,
                      TextLabel leftItem,
                      ScrollingWidget rightItem) {
        super(screen);

        // Initialize styles to null
        this.leftStyle = null;
        this.leftFocusStyle = null;
        this.rightStyle = null;
        this.rightFocusStyle = null;

        // Cleared before children are added, so the addChild calls below do not trigger their own
        // bounds pass; bounds are computed once by the explicit updateBounds call.
        super.updateBounds = false;

        // Assign children and add to group
        this.topItem = topItem;
        this.leftItem = leftItem;
        this.rightItem = rightItem;
        // rightItem is deliberately not added here; it joins the group only in activateRight, so a
        // new panel starts out unselected.
        addChild(leftItem);
        addChild(topItem);

        // Initial layout
        layoutItems();
        updateBounds();

        // Add 8 to the vertical size while not selected
        if (!finished) {
            // A new panel is not selected, so this adds 8 on construction, matching the
            // unselected padding in setSelected.
            this.bounds.y += 8;
        }
    }

    // Set the styles used for normal and focused states
    public final void setStyles(TextStyle leftStyle,
                                TextStyle leftFocusStyle,
                                TextStyle rightStyle,
                                TextStyle rightFocusStyle) {
        this.leftStyle = leftStyle;
        this.leftFocusStyle = leftFocusStyle;
        this.rightStyle = rightStyle;
        this.rightFocusStyle = rightFocusStyle;
    }

    // Apply focus styles to both parts, if provided
    private void applyFocusStyles() {
        if (leftFocusStyle != null && leftItem != null) {
            leftItem.setStyle(leftFocusStyle);
        }
        if (rightFocusStyle != null && rightItem != null) {
            rightItem.setStyle(rightFocusStyle);
        }
    }

    // Apply normal styles to both parts, if provided
    private void applyNormalStyles() {
        if (leftStyle != null && leftItem != null) {
            leftItem.setStyle(leftStyle);
        }
        if (rightStyle != null && rightItem != null) {
            rightItem.setStyle(rightStyle);
        }
    }

    // Add the right item to the group and start scrolling if needed
    private void activateRight() {
        // Guard keeps a repeated select from adding the same child twice or restarting its scroll.
        if (!containsChild(rightItem)) {
            addChild(rightItem);
            if (rightItem.isOverflowing()) {
                rightItem.startScrolling();
            }
        }
    }

    // Stop scrolling and remove the right item from the group
    private void deactivateRight() {
        // Scrolling is stopped before removal so a detached widget is not left scrolling.
        rightItem.stopScrolling();
        removeChild(rightItem);
    }

    @Override
    public final void setSelected(boolean selected) {
        finished = selected;
        if (selected) {
            applyFocusStyles();
            activateRight();
        } else {
            applyNormalStyles();
            deactivateRight();
        }

        // Re-layout children and update bounds
        layoutItems();
        updateBounds();

        // Add 8 to the vertical size while not selected
        if (!selected) {
            // updateBounds recomputes size from the children, so the 8 pixels are re-added on
            // every deselect rather than accumulating.
            this.bounds.y += 8;
        }
    }

    // Position the items within the panel
    private void layoutItems() {
        int x;
        int y;

        // Compute vertical alignment for top item
        int lineHeight;
        // With the right item shown the line spans left text plus right viewport, e.g. top 20,
        // left 12, viewport 10 gives 22.
        if (containsChild(rightItem)) {
            lineHeight = Math.max(topItem.getBounds().y,
                    leftItem.getBounds().y + rightItem.viewport.y);
        } else {
            lineHeight = Math.max(topItem.getBounds().y, leftItem.getBounds().y);
        }

        // Center top item within the line height
        x = 0;
        // Example: line height 22 and top height 18 place the top item at y = 2; integer division
        // rounds odd remainders down.
        y = (lineHeight - topItem.getBounds().y) / 2;
        layoutCursor.set(x, y);
        topItem.setPosition(layoutCursor);

        // Position left item next to top item
        x = topItem.getBounds().x + 2;
        y = 0;
        layoutCursor.set(x, y);
        leftItem.setPosition(layoutCursor);

        // Position right item below left item, aligned with x
        x = topItem.getBounds().x + 2;
        // Right item sits 2 pixels below the left item's height, in the same column.
        y = leftItem.getBounds().y + 2;
        layoutCursor.set(x, y);
        rightItem.setPosition(layoutCursor);
    }

    @Override
    public final void updateBounds() {
        super.updateBounds();
    }

    @Override
    public final void setLocked(boolean b) { }

    @Override
    public final boolean isSelected() {
        return finished;
    }
}
