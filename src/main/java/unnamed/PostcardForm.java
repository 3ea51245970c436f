/*
 * Form screen where the user types postcard text into item 9 and sends it through the
 * ActionListener. handleCommand dispatches keys: 11 and 12 close a dialog, 0 sends and 1 goes
 * back. While a dialog is shown, every other key is consumed without acting.
 */
package unnamed;

import java.util.Vector;

final public class PostcardForm extends FormScreen implements KeyHandler {

	private ActionListener app;
	private WaitScreen sendingAlert;
	
	final public void clearText() {
		findItem(9).setText("");
	}
	
	final public void sendPostcard()
  {
    try
    {
    	 // Null or empty text shows an error dialog and returns before the sending alert appears.
    	 if (!(findItem(9).getText() != null && findItem(9).getText().length() > 0)){
    		 showDialog("Error","Postcard text cant be empty");
    		 return;
    	 }

      ActionListener.show(this.sendingAlert);
      // The text is encoded to bytes and decoded back with the platform default charset before
      // sendMessage receives it.
      byte body[] = findItem(9).getText().getBytes();

    	app.sendMessage(new String(body));
    	}
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
  }

	public PostcardForm(Vector items, ActionListener app) throws Throwable
  {
    super(items, "Post!", "Cancel", ActionListener.getMainImage());
    setFullscreen(true);
    this.dialog.setStyle(this);
    this.app = app;
    setHandler(this);
    this.sendingAlert = new WaitScreen("Sending postcard", "Please wait...", ActionListener.getMainImage());
    findItem(9).setText("Enter your postcard text here");
  }

	public final boolean handleCommand(Widget2 item, int key)
	{
		if ((key == 11) || (key == 12))
		{
			hideDialog();
			return true;
		}

		if (isDialogShown())
			return true;

		if (key==1)
		{
			this.app.goBack();
			return true;
		}
		else if (key==0)
		{
			sendPostcard();
			return true;
		}
		return false;
	}
}
