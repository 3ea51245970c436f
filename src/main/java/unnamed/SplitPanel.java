package unnamed;

/**
 * Composite pairing an ImageOverlay icon with a TextLabel title; a ScrollingWidget detail is
 * attached only while selected. Unselected height is the laid-out bounds plus 8.
 */
public final class SplitPanel extends Composite implements Toggleable {
    // Cursor for positioning children consistently
    private IntXY layoutCursor = new IntXY();

    // Whether this panel is selected
    private boolean selected;

    // Visual and text children managed by this panel
    private ImageOverlay icon;
    private TextLabel title;
    private ScrollingWidget detail;

    // Styles for states (normal and focused, for title and detail)
    private TextStyle titleStyle;
    private TextStyle titleFocusStyle;
    private TextStyle detailStyle;
    private TextStyle detailFocusStyle;

    public SplitPanel(BaseScreen screen,
                      ImageOverlay icon,
                      TextLabel title,
                      ScrollingWidget detail) {
        super(screen);

        // Initialize styles to null
        this.titleStyle = null;
        this.titleFocusStyle = null;
        this.detailStyle = null;
        this.detailFocusStyle = null;

        // Cleared before children are added, so the addChild calls below do not trigger their own
        // bounds pass; bounds are computed once by the explicit updateBounds call.
        super.autoUpdateBounds = false;

        // Assign children and add to group
        this.icon = icon;
        this.title = title;
        this.detail = detail;
        // detail is deliberately not added here; it joins the group only in showDetail, so a
        // new panel starts out unselected.
        addChild(title);
        addChild(icon);

        // Initial layout
        layoutItems();
        updateBounds();

        // Add 8 to the vertical size while not selected
        if (!selected) {
            // A new panel is not selected, so this adds 8 on construction, matching the
            // unselected padding in setSelected.
            this.bounds.y += 8;
        }
    }

    // Set the styles used for normal and focused states
    public final void setStyles(TextStyle titleStyle,
                                TextStyle titleFocusStyle,
                                TextStyle detailStyle,
                                TextStyle detailFocusStyle) {
        this.titleStyle = titleStyle;
        this.titleFocusStyle = titleFocusStyle;
        this.detailStyle = detailStyle;
        this.detailFocusStyle = detailFocusStyle;
    }

    // Apply focus styles to both parts, if provided
    private void applyFocusStyles() {
        if (titleFocusStyle != null && title != null) {
            title.setStyle(titleFocusStyle);
        }
        if (detailFocusStyle != null && detail != null) {
            detail.setStyle(detailFocusStyle);
        }
    }

    // Apply normal styles to both parts, if provided
    private void applyNormalStyles() {
        if (titleStyle != null && title != null) {
            title.setStyle(titleStyle);
        }
        if (detailStyle != null && detail != null) {
            detail.setStyle(detailStyle);
        }
    }

    // Add the detail to the group and start scrolling if needed
    private void showDetail() {
        // Guard keeps a repeated select from adding the same child twice or restarting its scroll.
        if (!containsChild(detail)) {
            addChild(detail);
            if (detail.isOverflowing()) {
                detail.startScrolling();
            }
        }
    }

    // Stop scrolling and remove the detail from the group
    private void hideDetail() {
        // Scrolling is stopped before removal so a detached widget is not left scrolling.
        detail.stopScrolling();
        removeChild(detail);
    }

    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            applyFocusStyles();
            showDetail();
        } else {
            applyNormalStyles();
            hideDetail();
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

        // Compute vertical alignment for the icon
        int lineHeight;
        // With the detail shown the line spans title text plus detail viewport, e.g. icon 20,
        // title 12, viewport 10 gives 22.
        if (containsChild(detail)) {
            lineHeight = Math.max(icon.getBounds().y,
                    title.getBounds().y + detail.viewport.y);
        } else {
            lineHeight = Math.max(icon.getBounds().y, title.getBounds().y);
        }

        // Center the icon within the line height
        x = 0;
        // Example: line height 22 and icon height 18 place the icon at y = 2; integer division
        // rounds odd remainders down.
        y = (lineHeight - icon.getBounds().y) / 2;
        layoutCursor.set(x, y);
        icon.setPosition(layoutCursor);

        // Position the title next to the icon
        x = icon.getBounds().x + 2;
        y = 0;
        layoutCursor.set(x, y);
        title.setPosition(layoutCursor);

        // Position the detail below the title, aligned with x
        x = icon.getBounds().x + 2;
        // The detail sits 2 pixels below the title's height, in the same column.
        y = title.getBounds().y + 2;
        layoutCursor.set(x, y);
        detail.setPosition(layoutCursor);
    }

    @Override
    public final void updateBounds() {
        super.updateBounds();
    }

    @Override
    public final void setLocked(boolean b) { }

    @Override
    public final boolean isSelected() {
        return selected;
    }
}
