/*
 * Two-item start screen offering new and existing user, with the existing-user item preselected
 * and a settings button along the bottom edge. Item selection and button commands are passed on to
 * the listener.
 */
package unnamed;

public final class StartMenu extends CarouselScreen implements KeyHandler{

  private ActionListener listener;

  public StartMenu(ActionListener listener)throws Throwable{
    

    this.listener=listener;
    messageBox.setStyle(this);

    setItemCount(2);
    addItem(0,ImageCache.getImage("/user_new.png") ,
               ImageCache.getImage("/user_new_small.png") ,
               "New user","Sign up as a new user",
               null
            );
    addItem(1,ImageCache.getImage("/user_existing.png") ,
               ImageCache.getImage("/user_existing_small.png") ,
               "Existing user","Sign in with your details",
                null);
    selectIndex(1);


    TextStyle buttonStyle=new TextStyle(64,0,0,0xFF000000,0,0);
    ButtonItem button=new ButtonItem(this,0xFF00F000,true,"Settings",buttonStyle,new IntXY(0,0),30,4,this);
    // Places the button at the left edge, its own height above the bottom: a screen height of 320
    // and a button height of 30 give y 290.
    button.setPosition(new IntXY(0,getHeight()-button.getBounds().y));
    rootItem.addChild(button);


  }


  public final void onSelect(){
    listener.onAccountAction();
  }



  public final boolean handleCommand(Widget2 sender,int key){
    
    switch(key){
      case 4: return listener.showScreen(this);

      case 11:{
            hideMessage();
            return true;
            }

    }

    return false;
  }




}
