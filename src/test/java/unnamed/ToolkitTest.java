/*
 * Exercises the widget toolkit without the app's session. Screens built in a test are made current
 * through DisplayManager, keys come in through AppDriver, and pointer events go straight to
 * MainCanvas. Results are read from widget fields. The test class itself is the KeyHandler for its
 * buttons and appends each label and command code to got. The other tests check TextField wrapping
 * with the image-strip font, ScrollText with its SplitLayout bar, MenuPanel selection, Composite
 * bounds with IntXY.intersects, and how TiledFrame cuts its cells.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The toolkit as the screens use it: input from MainCanvas down to the widgets of the current
 * screen, text wrapping, and scrolling text with its scroll bar.
 */
public class ToolkitTest implements KeyHandler {
	/**
	 * JUnit makes a new instance for each test, so this starts empty every time; only the key test
	 * reads it.
	 */
	private final StringBuffer got = new StringBuffer();

	/**
	 * Appends, for example, "ok11 " for the ok button with code 11; returning true reports the
	 * command as handled.
	 */
	public boolean handleCommand(Widget2 sender, int code) {
		got.append(((ButtonItem) sender).getLabel()).append(code).append(' ');
		return true;
	}

	/** Makes the screen current and returns the canvas that carries it. */
	private static MainCanvas show(BaseScreen screen) {
		DisplayManager.setCurrent(screen);
		// Once the screen is current, the current displayable is the MainCanvas that carries it.
		return (MainCanvas) DisplayManager.getCurrentDisplayable();
	}

	@Test
	public void keyPressReachesTheEnabledButtonWhoseCommandItIs() {
		BaseScreen screen = new BaseScreen();
		TextStyle style = new TextStyle(64, 0, 0, 0xFF000000, 0, 0);
		IntXY pos = new IntXY();
		// The expected "ok11 menu5 " shows that fire reaches ok with code 11 and the left soft key
		// reaches menu with code 5.
		screen.rootItem.addChild(new ButtonItem(screen, 0xFF00FF00, true, "ok", style, pos, 6, 11, this));
		screen.rootItem.addChild(new ButtonItem(screen, 0xFF00FF00, true, "menu", style, pos, 30, 5, this));
		// topmost, so it would take FIRE first if it were enabled
		ButtonItem hidden = new ButtonItem(screen, 0xFF00FF00, true, "hidden", style, pos, 6, 12, this);
		screen.rootItem.addChild(hidden);
		// Disabled, so fire skips it although it was added last.
		hidden.disable();
		show(screen);

		AppDriver.fire();
		AppDriver.press(AppDriver.LEFT_SOFT);
		AppDriver.press(Canvas.KEY_NUM5); // nobody's command
		// Key 5 adds nothing, because no button handles it.
		assertEquals("ok11 menu5 ", got.toString());
	}

	@Test
	public void pointerPressDragAndReleaseReachTheirOwnHandlers() {
		BaseScreen screen = new BaseScreen();
		final StringBuffer seen = new StringBuffer();
		// The anonymous widget records each pointer callback; the canvas must pass the coordinates
		// on unchanged.
		screen.rootItem.addChild(new Widget2(screen) {
			public boolean handlePointerPressed(int x, int y) {
				seen.append("press " + x + "," + y + " ");
				return true;
			}

			public boolean handlePointerDragged(int x, int y) {
				seen.append("drag " + x + "," + y + " ");
				return true;
			}

			public boolean handlePointerReleased(int x, int y) {
				seen.append("release " + x + "," + y + " ");
				return true;
			}
		});
		MainCanvas canvas = show(screen);

		canvas.pointerPressed(1, 2);
		canvas.pointerDragged(3, 4);
		canvas.pointerReleased(5, 6);
		assertEquals("press 1,2 drag 3,4 release 5,6 ", seen.toString());
	}

	@Test
	public void textWrapsAtWordsAndSplitsOnlyWordsLongerThanALine() {
		TextStyle style = new TextStyle(64, 8, 0, 0xFF000000, 0, 0);
		style.fontType = 1; // the image strips, as the themes use them
		// max includes the trailing space, so "a quick brown " fills a line exactly.
		int max = style.getStringWidth("a quick brown ");
		// A word of repeated accented letters, longer than one line, which must be split.
		String longWord = "d\u00e9j\u00e0vud\u00e9j\u00e0vud\u00e9j\u00e0vud\u00e9j\u00e0vud\u00e9j\u00e0vu";
		// TextField wraps to one pixel less than its width
		TextField field = new TextField(new BaseScreen(), "a quick brown fox jumps\nover " + longWord, style,
				new IntXY(), new IntXY(max + 1, 300), 0);

		int n = field.children.size();
		String rest = "";
		for (int i = 0; i < n; i++) {
			TextLabel line = (TextLabel) field.children.elementAt(i);
			// getBounds().x is the line's width, and no line may exceed max.
			assertTrue(line.text, line.getBounds().x <= max);
			// The split points in the long word are not fixed, so lines from the third on are
			// checked only joined together.
			if (i >= 2) {
				rest += line.text;
			}
		}
		assertEquals("a quick brown ", ((TextLabel) field.children.elementAt(0)).text);
		assertEquals("fox jumps", ((TextLabel) field.children.elementAt(1)).text);
		assertEquals("over " + longWord, rest);
		// At least four lines: the two checked, plus at least two for "over" and the split word.
		assertTrue(n >= 4);
	}

	@Test
	public void scrollingStopsAtBothEndsAndMovesTheScrollBar() {
		BaseScreen screen = new BaseScreen();
		StringBuffer text = new StringBuffer();
		// Thirty lines in a box 50 pixels tall, so the text overflows.
		for (int i = 0; i < 30; i++) {
			text.append("line ").append(i).append('\n');
		}
		TextStyle style = new TextStyle(64, 8, 0, 0xFF000000, 0, 0);
		TextField field = new TextField(screen, text.toString(), style, new IntXY(), new IntXY(100, 300), 0);
		ScrollText box = new ScrollText(screen, field, new IntXY(100, 50));
		box.setPosition(new IntXY(10, 20));
		screen.rootItem.addChild(box);
		IntXY zero = new IntXY();
		FilledRoundRect track = new FilledRoundRect(screen, 0xFFC0C0C0, 0xFF303030, zero, zero);
		FilledRoundRect thumb = new FilledRoundRect(screen, 0xFFE0E0E0, 0xFF606060, zero, zero);
		screen.rootItem.addChild(new SplitLayout(screen, track, thumb, box, 0));
		show(screen);
		Graphics g = Image.createImage(240, 320).getGraphics();
		int down = AppDriver.key(Canvas.DOWN);
		int up = AppDriver.key(Canvas.UP);

		// A vertical scale below 1 means only part of the text is visible.
		assertTrue(box.scale.y < 1);
		AppDriver.press(down);
		double oneLine = box.getScaleRatio().y;
		assertTrue(oneLine > 0 && oneLine < 1);
		// 100 presses are more than needed, so the ratio must stop at 1.
		for (int i = 0; i < 100; i++) {
			AppDriver.press(down);
		}
		assertEquals(1.0, box.getScaleRatio().y, 0);
		screen.paint(g);
		// The track sits at 110, the box's x of 10 plus its width of 100.
		assertEquals(110, track.position.x);
		// At the bottom, the thumb's lower edge meets the track's lower edge.
		assertEquals(track.position.y + track.getBounds().y, thumb.position.y + thumb.getBounds().y);
		for (int i = 0; i < 100; i++) {
			AppDriver.press(up);
		}
		assertEquals(0.0, box.getScaleRatio().y, 0);
		screen.paint(g);
		// At the top, the thumb starts at the box's y of 20.
		assertEquals(20, thumb.position.y);

		// text that fits has nothing to scroll
		ScrollText small = new ScrollText(screen, new TextField(screen, "short", style, new IntXY(),
				new IntXY(100, 300), 0), new IntXY(100, 50));
		assertTrue(small.scale.y >= 1);
		// Code 3 is down; text that fits keeps its ratio at 0.
		small.handleKeyPress(3);
		assertEquals(0.0, small.getScaleRatio().y, 0);
	}

	/** The image strips, as the themes use them. */
	private static TextStyle imageFont() {
		TextStyle style = new TextStyle(64, 8, 0, 0xFF000000, 0, 0);
		style.fontType = 1;
		return style;
	}

	private static String lines(TextField field, int max) {
		String all = "";
		for (int i = 0; i < field.children.size(); i++) {
			TextLabel line = (TextLabel) field.children.elementAt(i);
			assertTrue(line.text, line.getBounds().x <= max);
			all += line.text + "|";
		}
		return all;
	}

	@Test
	public void tooLongWordsAreSplitBeforeALineBreakAndInColumnsNarrowerThanALetter() {
		TextStyle style = imageFont();
		// Five letters fill a line, so 13 letters need at least three lines, and "end" makes at
		// least four.
		int max = style.getStringWidth("abcde");
		TextField field = new TextField(new BaseScreen(), "abcdefghijklm\nend", style, new IntXY(), new IntXY(max + 1, 300), 0);
		// Joined without separators, the lines give the text without its newline.
		assertEquals("abcdefghijklmend", lines(field, max).replace("|", ""));
		assertTrue(field.children.size() >= 4);

		// a column of 1 pixel: one letter a line
		field = new TextField(new BaseScreen(), "ab", style, new IntXY(), new IntXY(2, 300), 0);
		// A max of 100 only skips the width check; two letters in a 1-pixel column make two lines.
		assertEquals("a|b|", lines(field, 100));
	}

	@Test
	public void menusKeepTheirSelectionAsItemsGoAndTakeKeysWhenEmpty() {
		BaseScreen screen = new BaseScreen();
		TextStyle style = new TextStyle(64, 8, 0, 0xFF000000, 0, 0);
		IntXY size = new IntXY(100, 20);
		MenuPanel menu = new MenuPanel(screen, new IntXY(100, 200));
		menu.setMarker(new FilledRoundRect(screen, 0xFFC0C0C0, new IntXY(), new IntXY()));
		// a button with an icon and no text, selected as the first item of the menu
		MenuButton iconOnly = new MenuButton(screen, "", style, style, Image.createImage(8, 8), size);
		menu.addItem(iconOnly);
		MenuButton b = new MenuButton(screen, "b", style, style, null, size);
		MenuButton c = new MenuButton(screen, "c", style, style, null, size);
		menu.addItem(b);
		menu.addItem(c);
		// b stays selected when the item after it and the item before it are removed.
		menu.select(b);
		menu.removeItem(c);
		assertSame(b, menu.getSelected());
		menu.removeItem(iconOnly);
		assertSame(b, menu.getSelected());

		// without a listener nothing is selected
		MenuPanel plain = new MenuPanel(screen, new IntXY(100, 200));
		// Unlike menu, plain gets no setMarker call, and after c is removed nothing is selected.
		plain.addItem(c);
		plain.addItem(new MenuButton(screen, "d", style, style, null, size));
		plain.removeItem(c);
		assertNull(plain.getSelected());

		MenuPanel empty = new MenuPanel(screen, new IntXY(100, 200));
		// An empty menu still consumes up (2) and down (3), with or without circular, and selects
		// nothing.
		assertTrue(empty.handleKeyPress(2)); // up
		empty.circular = true;
		assertTrue(empty.handleKeyPress(3)); // down
		assertTrue(empty.handleKeyPress(2));
		assertNull(empty.getSelected());
	}

	@Test
	public void compositeBoundsTakeAChildInsertedBelowAndPaintingSkipsChildrenOutside() {
		BaseScreen screen = new BaseScreen();
		Composite box = new Composite(screen);
		box.addChild(new FilledRoundRect(screen, 0xFF0000FF, new IntXY(), new IntXY(10, 10)));
		// Inserted at -5 below, at y 50 with a height of 10, so the bounds grow to 60.
		box.addChild(new FilledRoundRect(screen, 0xFFFF0000, new IntXY(0, 50), new IntXY(10, 10)), -5);
		assertEquals(60, box.getBounds().y);

		IntXY size = new IntXY(10, 10);
		// Boxes 100 pixels apart on either axis do not meet; an offset of (5, 5) overlaps.
		assertFalse(IntXY.intersects(new IntXY(100, 0), size, new IntXY(), size)); // same rows, far right
		assertFalse(IntXY.intersects(new IntXY(0, 100), size, new IntXY(), size));
		assertTrue(IntXY.intersects(new IntXY(5, 5), size, new IntXY(), size));
	}

	@Test
	public void framesCutCellsTallerThanWideByTheirHeight() {
		// 3 x 3 cells of 2 x 4 pixels, each cell of its own colour
		int[] argb = new int[6 * 12];
		for (int i = 0; i < argb.length; i++) {
			// i / 6 is the pixel row and / 4 the cell row, while i % 6 / 2 is the cell column.
			// Pixel 30 is row 5, so cell row 1, column 0, cell 3, colour 0x54.
			argb[i] = 0xFF000000 | (i / 6 / 4 * 3 + i % 6 / 2) * 0x1C;
		}
		TiledFrame frame = new TiledFrame(new BaseScreen(), Image.createRGBImage(argb, 6, 12, false), 0xFFFFFFFF,
				new IntXY(4, 8));
		assertEquals(4 + 8 + 4, frame.getBounds().y); // a row of cells above and below two rows
		// The frame is placed and painted into a 20 × 30 image before its edges are read.
		frame.setPosition(new IntXY(2, 4));
		Image image = Image.createImage(20, 30);
		frame.paint(image.getGraphics(), 0, 0);
		int[] left = new int[8], right = new int[8];
		image.getRGB(left, 0, 1, 0, 4, 1, 8); // the middle left edge, 8 pixels down
		image.getRGB(right, 0, 1, 6, 4, 1, 8); // the middle right edge
		for (int y = 0; y < 8; y++) {
			// The left edge must hold cell 3, the middle-left cell, and the right edge cell 5,
			// across all eight rows.
			assertEquals("left " + y, 3 * 0x1C, left[y] & 0xFFFFFF);
			assertEquals("right " + y, 5 * 0x1C, right[y] & 0xFFFFFF);
		}
	}
}
