/*
 * Runs each scheduled command once its due time has passed, on a single worker thread. The thread
 * is started by the first enqueue and ends when the queue empties; a later enqueue starts a new
 * one. Between passes it sleeps at most 100 ms and at least 1 ms.
 */
package unnamed;

import java.util.Vector;

public final class TaskScheduler implements Runnable{
  public Vector tasks=new Vector();
  public Thread thread=null;
  public Object lock=new Object();


  public static TaskScheduler instance=null;

  public static void schedule(ScheduledCommand command){

    if(instance==null){
      instance=new TaskScheduler();
    }

    instance.enqueue(command);
  }


  private void enqueue(ScheduledCommand command){
    tasks.addElement(command);
    synchronized(lock){
      if(thread==null){
        thread=Threads.newThread(this);
        thread.start();
      }
    }
  }


  public final void run(){
    try{
      while(true){
        try{
          long sleepTime=100;
          synchronized(lock){

            for(int i=0;i<tasks.size();i++){
              ScheduledCommand cmd=(ScheduledCommand)tasks.elementAt(i);

              // Execute command
              if(cmd.dueTime<System.currentTimeMillis()){
                cmd.execute();
                tasks.removeElement(cmd);
              }
              else{
                // Tracks the soonest future due time: commands due in 30 and 80 ms give a 30 ms
                // sleep.
                sleepTime=Math.min(sleepTime,(cmd.dueTime-System.currentTimeMillis()));
              }

            }

            // Nobody to wait for.. time to quit
            if(tasks.isEmpty()){
              // Cleared under the lock, so the next enqueue sees no worker and starts one.
              thread=null;
              return;
            }
          }
          Thread.sleep(Math.max(1,sleepTime));
        }
        catch(Throwable e){
          e.printStackTrace();
        }

      }
    }
    catch(Throwable e){
      e.printStackTrace();
    }
  }


}
