/*
 * Builds a logging url carrying the sender and message and submits it through a throttled loader,
 * but only when the static level is 1; at the default level 0, reports are dropped.
 */
package unnamed;

public final class RemoteLogger{
  private static int level=0;
  private static ThrottledDataLoader loader=new ThrottledDataLoader();


  public static void report(String sender,Throwable e){
    report(sender,e.getClass().toString()+": "+e.getMessage());
  }


  public static void report(String sender,String message){
    switch(level){
      case 1:{
           String url="http://logs.example:8080/Logger/Log?cmd=error&message="+Threads.urlEncode(sender+" :: "+message);
           loader.submit(new DataLoadRequest(url),null);
           break;
           }
      case 0: 
        break;


    }

  }


}
