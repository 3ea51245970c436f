/*
 * A selectable menu entry made of an optional icon and an optional text label, laid out left to
 * right inside a 3-pixel margin. Construction and every text change run the same layout: whichever
 * child is taller sets the row height, and the other is centred vertically against it. Selection
 * swaps the label between the normal and selected styles. While selected, the label also shows the
 * description on a second line, which changes its height and so re-runs the layout.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuButton extends Composite implements Toggleable {
    private TextStyle normalStyle;
    private TextStyle selectedStyle;
    
    public String text;
    public String description;
    private ImageOverlay icon;
    private TextField label;
    
    private boolean hasIcon = false;
    private boolean hasLabel = false;
    private final IntXY iconPos = new IntXY();
    /**
     * Scratch point, used first as the label's size argument and then for each setPosition call
     * during layout.
     */
    private IntXY labelPos = new IntXY();
    
    private boolean selected;
    
    public MenuButton(BaseScreen parent, String text, TextStyle normalStyle, TextStyle selectedStyle, Image icon, IntXY size) {
        super(parent);
        setup(text,"", normalStyle, selectedStyle, size, icon, parent);
    }
    
    public MenuButton(BaseScreen parent, String text, String description, TextStyle normalStyle, TextStyle selectedStyle, Image icon,IntXY size) {
        super(parent);
        setup(text, description, normalStyle, selectedStyle, size, icon, parent);
    }
    
    private void setup(String text, String description, TextStyle normalStyle, TextStyle selectedStyle, IntXY size, Image icon, BaseScreen parent) {
        this.clipEnabled = false;
        this.text = text;
        this.description = description;
        
        if (normalStyle != null) {
            this.normalStyle= normalStyle;
        } else {
            // Fallback used when no normal style is passed. A null selectedStyle falls back to
            // whichever normal style is in use, so selection then changes only the text.
            this.normalStyle = new TextStyle(64,0,1,0xFFFFFFFF,1,1);
        }
        
        if (selectedStyle != null) {
            this.selectedStyle= selectedStyle;
        } else {
            this.selectedStyle = this.normalStyle;
        }
        
        if (icon != null) {
            this.icon = new ImageOverlay(parent, icon, iconPos);
            hasIcon = true;
            this.addChild(this.icon);
            if ((text != null) && (text.length() > 0)) {
                // The width left for the label is the button width minus the icon width and a
                // 6-pixel gap. The height is the full button height.
                labelPos.set(size.x - this.icon.getBounds().x - 6, size.y);
                // The label is created at iconPos and is moved by the layout step below.
                this.label = new TextField(parent, text, this.normalStyle, iconPos, labelPos, 0);
                label.clipEnabled = false;
                hasLabel = true;
                this.addChild(label);
            }
        } else {
            if ((text != null) && (text.length() > 0)) {
                labelPos.set(size.x - 6, size.y);
                this.label = new TextField(parent, text, this.normalStyle, iconPos, labelPos, 0);
                label.clipEnabled = false;
                hasLabel = true;
                this.addChild(label);
            }
        }
        
        int yOffset = 0;
        if (hasIcon) {
            // Without a label (empty text) the icon alone sets the height.
            if (!hasLabel || this.icon.getBounds().y >= this.label.getBounds().y) {
                yOffset = 3;
                labelPos.set(3, yOffset);
                this.icon.setPosition(labelPos);
                if (hasLabel) {
                    // The icon is at least as tall as the label, so the icon goes at (3,3) and the
                    // label follows it after a 6-pixel gap, centred. E.g. icon 16x20 and label
                    // height 14 put the label at (25, 3+3=6).
                    labelPos.set(3 + this.icon.getBounds().x + 6, 3 + (this.icon.getBounds().y - this.label.getBounds().y)/2);
                    this.label.setPosition(labelPos);
                }
            } else {
                // The label is taller, so the icon is centred instead. E.g. label height 30 and
                // icon 16x20 give yOffset 5, icon at (3,8) and label at (16+9=25, 3), the same x
                // as the other branch.
                yOffset = Math.max(0, (this.label.getBounds().y - this.icon.getBounds().y) / 2);
                labelPos.set(3, 3 + yOffset);
                this.icon.setPosition(labelPos);
                if (hasLabel) {
                    labelPos.set(this.icon.getBounds().x + 9, 3);
                    this.label.setPosition(labelPos);
                }
            }
        } else {
            if (hasLabel) {
                labelPos.set(3,3);
                this.label.setPosition(labelPos);
            }
        }
        
        updateBounds();
    }
    
    public void setText(String text) {
        this.text = text;
        updateLabel(text);
    }
    
    /**
     * Repeats the layout from setup for new text. It dereferences label unconditionally, so it
     * needs a button built with non-empty text.
     */
    private void updateLabel(String text) {
        this.label.setText(text);
        int yOffset = 0;
        if (hasIcon) {
            if (this.icon.getBounds().y >= this.label.getBounds().y) {
                yOffset = 3;
                labelPos.set(3, yOffset);
                this.icon.setPosition(labelPos);
                if (hasLabel) {
                    labelPos.set(3 + this.icon.getBounds().x + 6, yOffset + (this.icon.getBounds().y - this.label.getBounds().y)/2);
                    this.label.setPosition(labelPos);
                }
            } else {
                yOffset = Math.max(0, (this.label.getBounds().y - this.icon.getBounds().y) / 2);
                labelPos.set(3, 3 + yOffset);
                this.icon.setPosition(labelPos);
                if (hasLabel) {
                    labelPos.set(this.icon.getBounds().x + 9, 3);
                    this.label.setPosition(labelPos);
                }
            }
        } else {
            if (hasLabel) {
                labelPos.set(3,3);
                this.label.setPosition(labelPos);
            }
        }
        
        updateBounds();        
    }
    
    /**
     * Adds 6 to x and 3 to y of the bounds computed by Composite, matching the margin the layout
     * leaves around the children.
     */
    public void updateBounds() {
        super.updateBounds();
        this.bounds.x += 6;
        this.bounds.y += 3;
    }
    
    public void setLocked(boolean locked) {
    
    }
    
    /**
     * Acts only when the state changes, so repeated calls do not re-run the layout.
     */
    public void setSelected(boolean highlighted) {
        if (this.selected != highlighted) {
            this.selected = highlighted;
            // A button without text has no label to restyle.
            if (!hasLabel) return;
            if (highlighted) {
                this.label.setStyle(selectedStyle);
                if ((description != null) && (description.length() > 0)) {
                    updateLabel(text + "\n" + description);
                } else {
                    updateLabel(text);
                }
            } else {
                this.label.setStyle(normalStyle);
                updateLabel(text);
            }
        }
    }

    public boolean isSelected() {
        return selected;
    }
}
