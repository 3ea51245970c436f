package unnamed;

/**
 * Modal dialog holding a menu panel under its title, with up to two buttons (11 and 12).
 */
public final class FormField extends MessageDialog {

	public FormField(BaseScreen screen, String title, MenuPanel content, MapSettings config,
			String okLabel, String cancelLabel, KeyHandler listener) {
		// No message text is passed; the content panel added next serves as the body.
		super(screen, config, title, null, okLabel, cancelLabel, listener);
		addChild(content);
	}
}
