/*
 * Maps key action codes to panning and zooming of the container: codes 0 to 3 pan left, right, up
 * and down, 20 zooms out and 21 zooms in.
 */
package unnamed;

public final class MapKeyPlugin extends Plugin{


  public MapKeyPlugin(ViewContainer container){
    super(container,"MapKeyControl");
  }


  /**
   * Returns true only when a listed code met a non-null container; any other code, a null
   * container or a failure returns false.
   */
  public final boolean handleKeyPress(int actionCode){
    try{
    switch(actionCode){
      case 0:{
            if(container!=null){
              container.panLeft();
              return true;
            }
            break;
          }
      case 1:{
        if(container!=null){
          container.panRight();
          return true;
        }
        break;
      }
      case 2:{
        if(container!=null){
          container.panUp();
          return true;
        }
        break;
      }
      case 3:{
        if(container!=null){
          container.panDown();
          return true;
        }
        break;
      }
      case 20:{
        if(container!=null){
          container.zoomOut();
          return true;
        }
        break;
      }
      case 21:{
        if(container!=null){
          container.zoomIn();
          return true;
        }
        break;
      }
    }
      }catch(Throwable e){
        e.printStackTrace();
      }
    return false;
  }

}
