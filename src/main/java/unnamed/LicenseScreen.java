/*
 * Full-screen license agreement made of a logo, a centered title, the agreement in a scrolling
 * text box with a scroll bar, and buttons along the bottom edge. When opened from OpeningCanvas it
 * offers Accept and Decline; from any other screen it offers a single Back button. handleCommand
 * receives the buttons' action codes: accepting stores the agreement in a preference record and
 * shows the parent screen again, while declining at startup adds a warning dialog that either
 * returns to the agreement or exits. Items are added to rootItem in paint order, so later ones
 * draw on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LicenseScreen extends BaseScreen implements KeyHandler {
	private TextStyle titleFont = new TextStyle(64, 0, 0, -1, 1, 0);
	private TextStyle bodyFont = new TextStyle(64, 8, 0, -1, 0, 0);
	/**
	 * Screen shown again after accepting or going back; its type also decides which buttons are
	 * built and whether acceptance is mandatory.
	 */
	private BaseScreen parentScreen;
	private ScrollText textBox;
	private ButtonItem acceptButton, declineButton;
	/**
	 * Built once in the constructor but added to rootItem only on decline; handleCommand tests its
	 * presence in the tree to know whether the dialog is up.
	 */
	private MessageDialog warningDialog;
	private ImageOverlay logoItem;
	/**
	 * One IntXY handed to several item constructors as an initial size or position; the items that
	 * need a real place are moved afterwards with setPosition.
	 */
	private final IntXY bounds = new IntXY();
	/**
	 * Scratch point reset with set before each use and passed in turn to the title, the text
	 * field, the scroll box and the buttons.
	 */
	private IntXY cursorPosition = new IntXY();

	public LicenseScreen(BaseScreen parentScreen, Image logoImage) {
		// Must run before the layout below, because the centering and bottom-edge placements read
		// getWidth and getHeight, which depend on this size.
		this.setFullscreen(true);
		this.parentScreen = parentScreen;
		
		// Added first so the logo paints underneath every later item.
		logoItem = new ImageOverlay(this, logoImage, bounds);
		rootItem.addChild(logoItem);
		
		String licenseText =
			"Copyright (c) 2008, MERIDIA\n" +
			"All rights reserved.\n" +
			"\n" +
			"Meridia End User Agreement for Mobile Application:\n"+
			"\n" +
			"Thank you for using the mobile mapping software application (\"Application\") developed by Meridia - Meridia Mapping" +
			" Co. (\"Meridia\").\n" +
			"This document contains the terms and conditions (\"Terms and Conditions\") upon using the Application.\n" + 
			"The Application provides location information over the Internet via wireless communication on mobile devices such as " +
			"mobile phones or Smart phones (\"Devices\").\n" +
			"The graphics included in the Application, including but not limited to toolbars, templates, screens (\"Graphics\")," +
			" the services included in the Application, including but not limited to, address finding, routing, positioning, " +
			"points of interest (\"Services\"), and the data included in the Application, including but not limited to maps, " +
			"databases, layers of information (\"Data\"), are provided for your personal use only and not for resale. \n" +
			"They are protected by copyright and trademark, and are subject to the following terms and conditions which are " +
			"agreed to by you, on the one hand, and Meridia and its licensors (including their licensors and suppliers) on the other hand.\n" +
			"Data included in the Application is provided all or in part by the following licensor: \n" + 
			"\u00a9 2007 NAVTEQ, LLC. All rights reserved.\n" +
			"\n" +
			"\n" +
			"TERMS AND CONDITIONS\n" +
			"\n" +
			"Personal Use Only: \n" +
			"You agree to use these Services for the solely personal, non-commercial purposes for which you were licensed, " +
			"and not for service bureau, time-sharing or other similar purposes. Accordingly, but subject to the restrictions " +
			"set forth in the following paragraphs, you may copy the Data of these Services only as necessary for your personal use to " +
			"(i) view it, and (ii) save it, provided that you do not remove any copyright notices that appear and do not modify the Data " +
			"in any way. You agree not to otherwise reproduce, copy, modify, decompile, disassemble or reverse engineer any portion of this " +
			"Data, and may not transfer or distribute it in any form, for any purpose, except to the extent specifically permitted by mandatory laws." +
			"\n" +
			"\n" +
			"Restrictions: \n" +
			"Except where you have been specifically licensed to do so by Meridia, and without limiting the preceding paragraph, you may " +
			"not (a) use these Services with any products, systems, or applications installed or otherwise " +
			"connected to or in communication with vehicles, capable of vehicle navigation, positioning, dispatch, real time route guidance, fleet " +
			"management or similar applications; or (b) with or in communication with any positioning devices or any mobile or wireless-connected " +
			"electronic or computer devices, including without limitation cellular phones, smart phones, palmtop and handheld computers, pagers, " +
			"GPS devices and personal digital assistants.\n" +
			"\n" +
			"Content Changes:\n" +
			"You acknowledge that the Services contain information including but not limited to Data, Graphics, presentations (audio and video clips), " +
			"links, photos and other material (\"Content\").\n" +
			"Meridia reserves the right to delete, move or edit any Content (including Content posted in any interactive area of the Services) that " +
			"it may determine, in its sole discretion, violates this Terms and Conditions or is otherwise unacceptable. However, Meridia does not and " +
			"cannot review all of the Content posted by it\u2019s suppliers on the Services and is not responsible in any way for such Content." +
			" You shall remain solely responsible for the use of the Content. Although " +
			"Meridia reserves the right to remove any offending Content on the Services, you understand and agree that you nonetheless may be exposed to " +
			"such material and that you further waive your right to any damages (from any party) and/or any claim related to such exposure. \n" +
			"Additionally, Meridia shall have the right, but not the obligation, to correct any errors or omissions in any Content, as it may determine " +
			"in its sole discretion. \n" +
			"\n" +
			"Registration (optional):\n" +
			"Our mapping Application on the Device is available via a registration process. As part of this registration process, you will be asked " +
			"to provide personal information and select a password. You will be responsible for all activities occurring under your account and for " +
			"keeping your password secure. We may refuse to grant you an account if your personal information impersonates someone else, is or may be " +
			"protected by trademark or proprietary rights law, or is vulgar, offensive, or otherwise inappropriate, as determined by us in our sole discretion. \n" +
			"By using the mapping application, you represent and warrant that all registration information you submit is truthful and accurate and you agree to " +
			"the accuracy of such information. The information that you compose upon registering for the mapping application must describe you, an individual " +
			"person. Examples of inappropriate information include, but are not limited to, information that purport to represent an animal, place, inanimate " +
			"object, fictional character, or real individual who is not you. If you wish to view or change your information, you can do so by using the change " +
			"button found on the login page of the Application.\n" +
			"\n" +
			"No Warranty: " +
			" \n" +
			"These Services are provided to you \"as is,\" and you agree to use it at your own risk. Meridia and its licensors (and their licensors and suppliers) " +
			"make no guarantees, representations or warranties of any kind, express or implied, arising by law or otherwise, including but not limited to, content, " +
			"quality, accuracy, completeness, effectiveness, reliability, fitness for a particular purpose, usefulness, use or results to be obtained from these Services, " +
			"or that the Services or server will be uninterrupted or error-free.\n" +
			"\n" +
			"Disclaimer of Warranty: " +
			" \n" +
			"MERIDIA AND ITS LICENSORS (INCLUDING THEIR LICENSORS AND SUPPLIERS) DISCLAIM ANY WARRANTIES, EXPRESS OR IMPLIED, OF QUALITY, PERFORMANCE, " +
			"MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE OR NON-INFRINGEMENT.\n" +
			" \n" +
			"Disclaimer of Liability: \n" +
			"MERIDIA AND ITS LICENSORS (INCLUDING THEIR LICENSORS AND SUPPLIERS) SHALL NOT BE LIABLE TO YOU: IN RESPECT OF ANY CLAIM, DEMAND OR ACTION, " +
			"IRRESPECTIVE OF THE NATURE OR THE CAUSE OF THE CLAIM, DEMAND OR ACTION ALLEGING ANY LOSS, INJURY OR DAMAGES, DIRECT OR INDIRECT, WHICH MAY RESULT " +
			"FROM THE USE OR POSSESSION OF THE INFORMATION; OR FOR ANY LOSS OF PROFIT, REVENUE, CONTRACTS OR SAVINGS, OR ANY OTHER DIRECT, INDIRECT, INCIDENTAL, " +
			"SPECIAL OR CONSEQUENTIAL DAMAGES ARISING OUT OF YOUR USE OF OR INABILITY TO USE THIS INFORMATION, ANY DEFECT IN THE INFORMATION, OR THE BREACH OF THESE " +
			"TERMS OR CONDITIONS, WHETHER IN AN ACTION IN CONTRACT OR TORT OR BASED ON A WARRANTY, EVEN IF MERIDIA OR ITS LICENSORS HAVE BEEN ADVISED OF THE " +
			"POSSIBILITY OF SUCH DAMAGES.\n" +
			" \n" +
			"Disclaimer of Endorsement: \n" +
			"Reference to any products, services, processes, hyperlinks to third parties or other Service by trade name, trademark, manufacturer, and supplier or otherwise " +
			"does not necessarily constitute or imply its endorsement, sponsorship or recommendation by Meridia or its licensors. Product and service information are the sole responsibility " +
			"of each individual vendor. The Navigation Technologies name and logo, the NAVTEQ and NAVTEQ ON BOARD trademarks and logos, and other trademarks and trade names owned by " +
			"Navigation Technologies Corporation may not be used in any commercial manner without the prior written consent of Navigation Technologies.\n" +
			"\n" +
			"Export Control: \n" +
			"You agree not to export from anywhere any part of the Services provided to you or any direct product thereof except in compliance with and with all licenses and approvals required under " +
			"Agreements, applicable export laws, rules and regulations.\n" +
			"\n" +
			"Indemnity: \n" +
			"You agree to indemnify, defend and hold Meridia and its licensors (including their respective licensors, suppliers, assignees, subsidiaries, affiliated companies, and the respective " +
			"officers, directors, employees, shareholders, agents and representatives of each of them) free and harmless from and against any liability, loss, injury (including injuries resulting in death), " +
			"demand, action, cost, expense, or claim of any kind or character, including but not limited to attorney's fees, arising out of or in connection with any use or possession by you of these Services.\n" +
			"\n" +
			"Map Information\n" +
			"The Data and Services provided by Meridia via this Application are intended for planning purposes only. You may find that geospatial information or other " +
			"events may differ from the map results. \n" + 
			"You may not delete or in any manner alter the copyright, trademark, or other proprietary rights notices appearing in map information.\n" +
			"Due to the diverse sources of information, the complexity of processing all the information gathered and the difficulty of mass-verification of sources, you must use the results with all possible caution. Meridia cannot be held responsible for\n" +
			"indirect loss, loss of business, loss of customers, commercial damage, commercial problems of any description whatsoever, loss of profit or damage to commercial reputation that could result from use of this Application.\n" +
			"Meridia is meticulous about compiling and updating the information in its database.\n" + 
			"However, since Meridia does not control the sources of all the information it collects, it cannot guarantee that the database is either error-free or exhaustive or updated.\n" +
			"\n" +
			"Entire Agreement: \n" +
			"These terms and conditions constitute the entire agreement between Meridia (and its licensors, including their licensors and suppliers) and you pertaining to the subject matter hereof, and supersedes " +
			"in their entirety any and all written or oral agreements previously existing between us with respect to such subject matter.\n" +
			"\n" +
			"Governing Law: \n" +
			"The above terms and conditions shall be governed by the laws of the state of Israel, without giving effect to (i) its conflict of laws provisions, or (ii) the United Nations Convention for Contracts " +
			"for the International Sale of Goods, which is explicitly excluded. You agree to submit to the jurisdiction of the court house of Tel-Aviv County in Israel, for any and all disputes, claims and actions " +
			"arising from or in connection with the Application and Services provided to you hereunder.\n" +
			"\n" +
			"Terms and Conditions Changes:\n" +
			"This Terms and Conditions Statement is effective as of March 1st, 2007. Meridia may change this Statement from time to time, for any reason, without notice. We recommend that users of this Application " +
			"review this Statement on occasion to learn of updates and changes to our policy. This Statement is not intended to and does nor create any contractual or other legal rights in or on behalf of any party.\n";

		// center the title
		int titleWidth = TextRenderer.stringWidth("License Agreement", titleFont);
		// The x value is half the screen width minus half the title width, e.g. a 240 pixel screen
		// and a 120 pixel title give 60; y stays at 38.
		cursorPosition.set(this.getWidth() / 2 - titleWidth / 2, 38);
		TextLabel title =
			new TextLabel(this, "License Agreement", titleFont, cursorPosition);
		rootItem.addChild(title);
		
		// scrollable agreement
		cursorPosition.set(200, 225);
		// Both the text field and the scroll box are constructed while cursorPosition holds
		// 200,225.
		TextField agreementText = new TextField(this, licenseText, bodyFont, bounds, cursorPosition, 2);

		textBox = new ScrollText(this, agreementText, cursorPosition);
		// The box is only placed at its screen location after construction, 20 pixels in from the
		// left and 60 down, below the title at 38.
		cursorPosition.set(20, 60);
		textBox.setPosition(cursorPosition);
		rootItem.addChild(textBox);

		// scroll bar of the agreement text
		FilledRoundRect track =
			new FilledRoundRect(this, 0xFFC0C0C0,
				0xFF303030, bounds, bounds);
		// The thumb uses lighter fill and border colors than the track, so it stays visible as it
		// moves along the track.
		FilledRoundRect thumb =
			new FilledRoundRect(this, 0xFFE0E0E0,
				0xFF606060, bounds, bounds);
		// The scroll bar is added after the text box, so it paints above it.
		SplitLayout scrollBar = new SplitLayout(this, track, thumb, textBox, 0);
		// Binds track and thumb to textBox; because it is added after textBox, it paints above the
		// text.
		rootItem.addChild(scrollBar);

		// button labels
		TextStyle buttonStyle = new TextStyle(64, 0, 0, 0xFF000000, 0, 1);

		// Accept and Decline for the opening screen
		if (parentScreen instanceof OpeningCanvas) {
			// Accept uses command code 30 and action code 5, which handleCommand treats as
			// acceptance; this screen is its listener.
			acceptButton =
				new ButtonItem(this, 0xFF00F000, true, "Accept",
					buttonStyle, bounds, 30, 5, this);
			// Bottom-left corner: x is 0 and y is the screen height minus the button height, e.g.
			// 320 minus 20 gives 300.
			cursorPosition.set(0, this.getHeight()
					- acceptButton.getBounds().y);
			acceptButton.setPosition(cursorPosition);
	
			// Decline emits action code 6, the same path handleCommand uses for Back below.
			declineButton =
				new ButtonItem(this, 0xFF00F000, true, "Decline",
					buttonStyle, bounds, 31, 6, this);
			// Bottom-right corner: x is the width minus the button width, e.g. 240 minus 60 gives
			// 180, and y is computed as for Accept.
			cursorPosition.set(this.getWidth() - declineButton.getBounds().x,
					this.getHeight() - declineButton.getBounds().y);
			declineButton.setPosition(cursorPosition);
	
			rootItem.addChild(acceptButton);
			rootItem.addChild(declineButton);
		// otherwise only a centered Back button
		} else {
			// Back uses 6 as both command and action code, so handleCommand treats it exactly like
			// Decline and, without an OpeningCanvas parent, returns to the parent.
			declineButton =
				new ButtonItem(this, 0xFF00F000, true, "Back",
					buttonStyle, bounds, 6, 6, this);
			// Centered horizontally at half the width minus half the button width, and placed on
			// the bottom edge.
			cursorPosition.set(this.getWidth() / 2 - declineButton.getBounds().x / 2,
					this.getHeight() - declineButton.getBounds().y);
			declineButton.setPosition(cursorPosition);

			rootItem.addChild(declineButton);
		}

		// Created with this screen as its listener, so its button commands come back through
		// handleCommand while it is in the tree.
		warningDialog =
			new MessageDialog(this, new MapSettings(), "Warning",
				"\nIn order to use reLive!" +
				" the license agreement must be accepted.", "Return",
				"Exit", this);

		// Set last, once every item exists, so repeated keys are only treated as presses after
		// construction finishes.
		ready = true;
	}
	
	/**
	 * Only delegates to BaseScreen.paint, which paints the whole item tree through rootItem.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * Routes commands in a fixed order: the warning dialog first, then accept (5), then decline or
	 * back (6); anything else returns false as unhandled.
	 */
	public final boolean handleCommand(Widget2 source, int cmd) {
		// While the dialog is in the tree every command is consumed here, even unknown ones, so
		// the buttons behind it do nothing; 11 removes the dialog and 12 exits the application.
		if (rootItem.containsChild(warningDialog)) {
			switch (cmd) {
				case 11:
					rootItem.removeChild(warningDialog);
					break;
				case 12:
					DisplayManager.exit();
					break;
			}
			return true;
		}
		// accept
		else if (cmd == 5) {
			// Writes agree=true to the "UserAgreement" preference record and closes it before
			// leaving the screen.
			PrefStore prefs = new PrefStore("UserAgreement");
			prefs.putBoolean("agree", true);
			prefs.close();
			
			// start the opening screen's thread
			if (parentScreen instanceof OpeningCanvas)
				new Thread((OpeningCanvas) parentScreen).start();
			
			// Shown for both kinds of parent; for OpeningCanvas its thread is started just before.
			ActionListener.show(parentScreen);
			
			return true;
		// decline or back
		} else if (cmd == 6) {
			// the opening screen requires acceptance
			if (parentScreen instanceof OpeningCanvas)
				rootItem.addChild(warningDialog);
			else
				ActionListener.show(parentScreen);
			// Both outcomes consume the command: at startup the dialog stays up until its own
			// commands arrive, elsewhere the parent is shown.
			return true;
		}

		return false;
	}
}
