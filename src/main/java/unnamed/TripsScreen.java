/*
 * Shows the trip list with a logo, Options/Select/Cancel buttons and four overlays: an options
 * menu, a delete confirmation, an edit form and an info message. An overlay is shown by adding it
 * to rootItem and hidden by removing it. The last child of rootItem counts as topmost. Trips are
 * identified by their MenuButton text passed to app.findTrip. Keys arrive through handleKey, menu
 * clicks through accept, and dialog buttons and input events through handleCommand and handle.
 */
package unnamed;

import java.util.Vector;

public final class TripsScreen extends BaseScreen implements WidgetListener, IntPairCallback, KeyHandler {
    public MenuPanel tripList;
    private TextLabel tripsLabel;
    private ButtonItem optionsButton;
    private ButtonItem selectButton;
    private ButtonItem cancelButton;
    private ImageOverlay logo;
    private TextStyle listStyle = new TextStyle(64, 16, 1, -65536, 1, 1);
    private ActionListener app;
    private Vector trips;
    private Notice selectedTrip;
    private MessageDialog infoDialog;
    
    private MessageDialog deleteDialog;
    private FormField optionsMenu;
    private FormField editDialog;
    private MapSettings dialogStyle = new MapSettings();
    private MapSettings optionsStyle = new MapSettings();
    private MapSettings editStyle = new MapSettings();
    private MenuButton editButton;
    private MenuButton deleteButton;
    private MenuButton backButton;
    
    private MenuPanel actionList;
    private MenuPanel tripForm;
    private TextLabel nameLabel;
    private TextLabel descriptionLabel;
    private InputButton nameInput;
    private InputButton descriptionInput;
    private Theme inputStyle = new Theme();
    
    /**
     * Shared origin point handed to the logo, buttons, labels and markers as their initial
     * position.
     */
    private final IntXY anchor;
    /**
     * Scratch points, reset before every use, that pass positions and sizes to constructors and to
     * setPosition.
     */
    private IntXY cursor;
    private IntXY cursorSize;
    
    public TripsScreen(ActionListener app, Vector trips, KeyHandler theme) {
        this.anchor = new IntXY();
        this.cursor = new IntXY();
        this.cursorSize = new IntXY();
        this.setFullscreen(true);
        
        this.app = app;
        this.trips = trips;
        
        try {
            // A missing or unreadable logo only prints a trace, and the screen is built without
            // it.
            this.logo = new ImageOverlay(this, ImageCache.loadImage("/main.png", true), anchor);
            this.rootItem.addChild(this.logo);
        }
        catch (java.lang.Throwable e) {
            e.printStackTrace();
        }
        
        TextStyle buttonStyle = new TextStyle(64,0,0,0xFF000000,0,0);
        this.optionsButton = new ButtonItem(this, 0xFF00F000, true, "Options",buttonStyle,anchor,30,5,theme);
        // Bottom-left: y is the screen height minus the button height.
        this.cursor.set(0, (this.getHeight() - this.optionsButton.getBounds().y));
        this.optionsButton.setPosition(cursor);
        
        this.selectButton = new ButtonItem(this, 0xFF00F000, true, "Select",buttonStyle,anchor,6,3,theme);
        // Centred at the bottom. E.g. width 240 and button width 60 give x 90.
        this.cursor.set((this.getWidth() / 2) - (this.selectButton.getBounds().x / 2), (this.getHeight() - this.selectButton.getBounds().y));
        this.selectButton.setPosition(cursor);
        
        this.cancelButton = new ButtonItem(this, 0xFF00F000, true, "Cancel",buttonStyle,anchor,31,6,theme);
        // Right-aligned at the bottom: x is the screen width minus the button width.
        this.cursor.set(this.getWidth() - this.cancelButton.getBounds().x, (this.getHeight() - this.cancelButton.getBounds().y));
        this.cancelButton.setPosition(cursor);
        
        rootItem.addChild(optionsButton);
        rootItem.addChild(selectButton);
        rootItem.addChild(cancelButton);
        
        this.cursor.set(0, 40);
        // Built at (0,40) only to learn its width, then centred horizontally on the same row.
        this.tripsLabel = new TextLabel(this, "Trips list" , listStyle, cursor);
        this.cursor.set((this.getWidth() / 2) - (this.tripsLabel.getBounds().x / 2), 40);
        tripsLabel.setPosition(cursor);
        rootItem.addChild(tripsLabel);
        
        cursor.set(205, 205);
        tripList = new MenuPanel(this, cursor);
        // Placed 10 px below the title: label y plus label height plus 10.
        cursor.set(10, tripsLabel.position.y + tripsLabel.getBounds().y + 10);
        tripList.setPosition(cursor);
        cursor.set(20, 30);
        cursorSize.set((getWidth()), 20);
        tripList.setMarker(new FilledRoundRect(this, 0xFF00FF00, cursor, cursorSize, new IntXY(9,9)));
        // Selecting a trip is reported to app, not to this screen.
        tripList.onSelect = app;
        rootItem.addChild(tripList);
        
        // dialogs
        cursor.set(160,80);
        actionList = new MenuPanel(this, cursor);
        // Choices in the options menu come back to accept(Widget).
        actionList.onSelect = this;
        cursor.set(10, 35);
        actionList.setPosition(cursor);
        cursor.set(180, 20);
        actionList.setMarker(new FilledRoundRect(this, 0xFF00FF00, anchor, cursor, new IntXY(9,9)));
        
        cursor.set(180, 80);
        // All three entries share the size 180x80 held in cursor, and they use app.textStyle when
        // selected.
        this.editButton = new MenuButton(this, "Edit trip details.", buttonStyle, app.textStyle, ImageCache.getImage("/key_1.png"), cursor);
        actionList.addItem(editButton);
        
        
        this.deleteButton = new MenuButton(this, "Delete trip.", buttonStyle, app.textStyle, ImageCache.getImage("/key_2.png"), cursor);
        actionList.addItem(deleteButton);
        
        this.backButton = new MenuButton(this, "Back.", buttonStyle, app.textStyle, ImageCache.getImage("/key_3.png"), cursor);
        actionList.addItem(backButton);
        
        // Both inputs share this style, with three font variants set alike and a maxWidth of 150.
        inputStyle.normalStyle.setFont(32, 0, 1);
        inputStyle.italicStyle.setFont(32, 0, 1);
        inputStyle.plainStyle.setFont(32, 0, 1);
        inputStyle.maxWidth = 150;
        inputStyle.setStyleMode(1);
        cursor.set(155,100);
        tripForm = new MenuPanel(this, cursor);
        tripForm.onSelect = this;
        cursor.set(3, 30);
        tripForm.setPosition(cursor);
        nameLabel = new TextLabel(this, "Trip name:", buttonStyle, anchor);
        
        // Input ids 11 and 12 are the codes that handle(5, code) uses to tell the name field from
        // the description field.
        nameInput = new InputButton(this, inputStyle, 11);
        nameInput.setListener(this);
        cursor.set(0,0);
        tripForm.addItem(new ColumnContainer(this, nameLabel, nameInput, cursor));
        
        cursor.set(0, 0);
        descriptionLabel = new TextLabel(this, "Trip description:", buttonStyle, cursor);
        descriptionInput = new InputButton(this, inputStyle, 12);
        descriptionInput.setListener(this);
        cursor.set(0,0);
        
        
        tripForm.addItem(new ColumnContainer(this, descriptionLabel, descriptionInput, cursor));
        
        // dialog style
        dialogStyle.primaryStyle.setFontSize(0);
        dialogStyle.secondaryStyle.setFontSize(8);
        dialogStyle.area.origin.set(30,70);
        dialogStyle.area.corner.set(210,210);
        // actual dialogs used
        infoDialog = new MessageDialog(this, dialogStyle, "Information", "", "Yes", "No", this);
        deleteDialog = new MessageDialog(this, dialogStyle, "Delete trip", "Are you sure you want to delete selected trip?", "Yes", "No", app);
        
        cursor.set(30, 50);
        cursorSize.set(210, 180);
        optionsStyle.area = new Bounds(cursor,cursorSize);
        optionsMenu = new FormField(this, "Options",actionList,optionsStyle,null, null,null);
        
        cursor.set(40, 80);
        cursorSize.set(200, 240);
        editStyle.area = new Bounds(cursor,cursorSize);
        editDialog = new FormField(this, "Edit trip details", tripForm, editStyle, "Ok", "Cancel", this);
        
        rootItem.clipEnabled = false;
        // Set last, after every widget and dialog exists.
        this.ready = true;
    }
    
    public boolean accepts(Widget2 widget) {
        return rootItem.containsChild(widget);
    }

    /**
     * Adds the menu as the last child, which handleKey treats as topmost.
     */
    public void showOptions() {
        rootItem.addChild(optionsMenu);
    }
    
    public void removeSelectedTrip() {
        if (tripList.getSelected() != null) {
            // The trip is looked up by the button's text, so trips are matched by name.
            selectedTrip = app.findTrip(((MenuButton)tripList.getSelected()).text);
            if (selectedTrip != null) {
                    
                // If the deleted trip was lastTrip, both lastTrip and currentTrip are cleared so
                // that a new current trip is chosen below.
                if ((app.lastTrip != null) && (selectedTrip.id.equals(app.lastTrip.id))) {
                    app.lastTrip = null;
                    app.currentTrip = null; // need to reselect pending one
                }
                app.deleteTrip(selectedTrip.id);
                tripList.removeItem(tripList.getSelected());
                // Steps the list selection back, only when items remain, and then forward, to move
                // it off the removed item.
                if (tripList.getItems().size() > 0) tripList.selectPrevious();
                tripList.selectNext();
            }
        }
        // re-select trip, if necessary
        if (tripList.getItems().size() <= 0) {
            // Reached even when nothing was selected. An empty list goes to app.handleNoTrips;
            // otherwise a missing current trip is replaced by the newest.
            app.handleNoTrips();
        } else {
            if (app.currentTrip == null) {
                app.currentTrip = findNewestTrip();
            }
        }
    }
    
    /**
     * Returns the trip with the largest timestamp, taking the first one on ties because the
     * comparison is strict. E.g. timestamps 5, 9, 9 give index 1. Returns null for a null or empty
     * vector.
     */
    private Notice findNewestTrip() {
        if ((trips != null) && (trips.size() > 1)) {
            Notice newest = (Notice)trips.elementAt(0);
            for (int i = 1; i < trips.size(); i++) {
                if (newest.timestamp < ((Notice)trips.elementAt(i)).timestamp) {
                    newest = (Notice)trips.elementAt(i);
                }
            }
            return newest;
        } else {
            if ((trips != null) && (trips.size() == 1)) {
                return (Notice)trips.elementAt(0);
            }
        }
        return null;
    }
    
    /**
     * Clicks in the options menu: Back closes it, Delete stacks the delete dialog over it, and
     * Edit opens the edit form.
     */
    public void accept(Widget widget) {
        if (widget == backButton) {
            hideOptions();
        } else {
            if (widget == deleteButton) {
                rootItem.addChild(deleteDialog);
            } else if (widget == editButton) {
                editSelectedTrip();
            }
        }
    }
    
    public void handleKey(int key)
    {
        // The base class handles the key first; the extra shortcuts below act only afterwards.
        super.handleKey(key);
        if (!isDialogShown()) {
            switch (KeyMapper.mapKeyToAction(key)) {
                // Action 41 opens the delete confirmation straight from the list when no overlay
                // is open.
                case 41:
                    rootItem.addChild(deleteDialog);
                    return;
            }
        } else {
            // Actions 11, 12 and 13 match the Edit, Delete and Back entries, and apply only while
            // the options menu is topmost.
            if (rootItem.getChildren().lastElement() == optionsMenu) {
                switch (KeyMapper.mapKeyToAction(key)) {
                    case 11:
                        editSelectedTrip();
                        return;
                    case 12:
                        rootItem.addChild(deleteDialog);
                        return;
                    case 13:
                        hideOptions();
                }
            }
        }
    }
    
    public void showInfo(String title, String text) {
        showMessage(title, text, "Ok", "");
    }
    
    private void showMessage(String title, String text, String button1, String button2) {
        // The single info dialog is refilled each time. showInfo passes an empty second button
        // label.
        infoDialog.rebuild(title, text, button1, button2);
        rootItem.addChild(infoDialog);
    }
    
    private void editSelectedTrip() {
        // Steps the form selection back toward the name row before the fields are filled.
        tripForm.selectPrevious();
        nameInput.enable();
        // The name stays locked while the form is open and is unlocked by hideEditDialog.
        nameInput.setLocked(true);
        // Needs a selected trip whose name app.findTrip resolves; the description is read from
        // that trip.
        nameInput.setText(((MenuButton)tripList.getSelected()).text);
        descriptionInput.setText(app.findTrip(((MenuButton)tripList.getSelected()).text).description);
        rootItem.addChild(editDialog);
    }
    
    public void hideDeleteDialog() {
        rootItem.removeChild(deleteDialog);
    }

    private void hideOptions()
    {
        rootItem.removeChild(optionsMenu);
    }
    
    private void hideEditDialog()
    {
        nameInput.setLocked(false);
        rootItem.removeChild(editDialog);
    }
    
    private void hideInfo() {
        rootItem.removeChild(infoDialog);
    }

    /**
     * Removes all four overlays and, through hideEditDialog, unlocks the name input.
     */
    public void hideAllDialogs() {
        hideDeleteDialog();
        hideOptions();
        hideEditDialog();
        hideInfo();
    }
    
    /**
     * True while any of the four dialogs is attached to rootItem.
     */
    private boolean isDialogShown()
    {
        if ((rootItem.containsChild(editDialog)) || (rootItem.containsChild(deleteDialog)) ||
            (rootItem.containsChild(optionsMenu)) || (rootItem.containsChild(infoDialog))) {
            return true;
        } else {
            return false;
        }
    }

    public void handle(int eventType, int code)
    {
        try {
            // Event 5 comes from the inputs: code 11 (name) moves on to the description, and any
            // other code saves the form. Events 6 and 7 move through the form.
            switch (eventType) {
                case 5:
                    if (code == 11) {
                        tripForm.selectNext();
                        return;
                    }
                    
                    // Saving happens only with a non-empty name. Otherwise focus returns to the
                    // name row and an info message explains why. The edit dialog stays open in
                    // both cases.
                    if ((nameInput.getText() != null) && (nameInput.getText().length() > 0)) {
                        if (tripList.getSelected() != null) {
                            selectedTrip = app.findTrip(((MenuButton)tripList.getSelected()).text);
                            if (selectedTrip != null) {
                                app.updateTrip(selectedTrip.id, nameInput.getText(), descriptionInput.getText());
                            }
                        }
                    } else {
                            tripForm.selectPrevious();
                            showInfo("Incorrect name", "Trip name can not be empty.");
                    }
                    break;
                case 6:
                    tripForm.selectNext();
                    break;
                case 7:
                    tripForm.selectPrevious();
                    break;
                default:
               }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean handleCommand(Widget2 view, int commandId)
    {
        switch (commandId) {
            case 11: // first button from edit dialog
                // Command 11 is the first button of either dialog, so its source tells them apart.
                // Inside editDialog it saves as handle does. Inside infoDialog it closes the
                // message and returns to the name field.
                if (editDialog.containsChild(view)) {
                    // ok for edit dialog
                    if ((nameInput.getText() != null) && (nameInput.getText().length() > 0)) {
                        if (tripList.getSelected() != null) {
                            selectedTrip = app.findTrip(((MenuButton)tripList.getSelected()).text);
                            if (selectedTrip != null) {
                                app.updateTrip(selectedTrip.id, nameInput.getText(), descriptionInput.getText());
                            }
                        }
                    } else {
                        showInfo("Incorrect name", "Trip name can not be empty.");
                    }
                } else {
                    // ok for info dialog
                    if (infoDialog.containsChild(view)) {
                        tripForm.selectPrevious();
                        hideInfo();
                    }
                }
                return true;
            case 12: // second button from edit dialog
                // Command 12 closes the edit form without saving, whatever its source.
                hideEditDialog();
                return true;
            default:
                // Unknown commands are reported as not handled.
                return false;
                }
    }
}
