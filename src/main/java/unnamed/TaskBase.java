package unnamed;

public abstract class TaskBase {
  public static int maxThreads=64;
  public abstract Object process(Object requestData);


  /**
   * Exceptions from creating the task are swallowed here, and the listener then gets the request
   * with a null result, so callers always receive exactly one callback path.
   */
  public final void submit(Object requestData,ResultListener listener){

    try{

      new TimedTask(requestData,listener, this);

    }
    catch(Throwable e){
      e.printStackTrace();
      try{
          if(listener!=null){
            listener.accept(requestData,null);
          }
      }
      catch(Throwable t){
        t.printStackTrace();
      }

    }
  }


  /**
   * Same contract as the two-argument submit; the listener gets null if the task has not finished
   * within the given time (a timeout, in ms).
   */
  public final void submit(Object requestData,ResultListener listener,long timeout){

    try{

      new TimedTask(requestData,listener, this,timeout);

    }
    catch(Throwable e){
      e.printStackTrace();
      try{
          if(listener!=null){
            listener.accept(requestData,null);
          }
      }
      catch(Throwable t){
        t.printStackTrace();
      }

    }
  }





}
