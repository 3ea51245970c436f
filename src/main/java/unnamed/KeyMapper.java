/*
 * Maps MIDP key codes to the application's own key numbers. Digit keys become 10 to 19, star 21
 * and pound 20; any other code is tried as a game action (up, down, left, right, fire) on a lazily
 * created GameCanvas, then against a fixed list of negative device codes, and otherwise yields -1.
 * Any Exception or OutOfMemoryError also yields -1.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class KeyMapper {

    /**
     * Created on the first code no digit case matches and kept for later calls; used here only for
     * getGameAction.
     */
    private static GameCanvas canvas;

    // Translates a device key code into the application's key code, -1 if unknown
    public static int mapKeyToAction(int keyCode ) {
        try {
            switch (keyCode) {
                case Canvas.KEY_NUM0:
                    return 10;
                case Canvas.KEY_NUM1:
                    return 11;
                case Canvas.KEY_NUM2:
                    return 12;
                case Canvas.KEY_NUM3:
                    return 13;
                case Canvas.KEY_NUM4:
                    return 14;
                case Canvas.KEY_NUM5:
                    return 15;
                case Canvas.KEY_NUM6:
                    return 16;
                case Canvas.KEY_NUM7:
                    return 17;
                case Canvas.KEY_NUM8:
                    return 18;
                case Canvas.KEY_NUM9:
                    return 19;
                case Canvas.KEY_STAR:
                    return 21;
                case Canvas.KEY_POUND:
                	return 20;
                		
                default:
                		if (canvas==null) {
                			// GameCanvas is abstract, so an empty anonymous subclass is built;
                			// false leaves key events unsuppressed.
                			canvas=new GameCanvas(false) {};
                		}
	
                		try {
                			// getGameAction throws IllegalArgumentException for codes that are not
                			// valid keys; the catch lets the fallback switch still run.
                			int gameAction = canvas.getGameAction(keyCode);
	
                			switch (gameAction) {
                			case Canvas.UP:
                				return 2;
                			case Canvas.DOWN:
                				return 3;
                			case Canvas.FIRE:
                				return 6;
                			case Canvas.LEFT:
                				return 0;
                			case Canvas.RIGHT:
                				return 1;
                			}
                		} catch (IllegalArgumentException e) {
                		}
                		// device specific soft and special keys
                		switch (keyCode) {
                		case -23:
                		case -20:
                		case -6:
                			return 30;
                		case -21:
                		case -7:
                			return 31;
                		case -26:
                			return 42;
                		case -11:
                			return 40;
                		case -8:
                			return 41;
                		// Code -5 gives 6, the same value as the FIRE game action.
                		case -5:
                			return 6;
                		}
	
                		// Game actions other than the five above, such as GAME_A, also end here
                		// when their code is not listed.
                		return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return -1;
    }
}
