/*
 * Runs one background thread that, every 30 seconds, scans a static queue of ResourceLoader tasks.
 * It starts loading any task that has no view and is not active, handing it the StateMonitor given
 * to start. start records the monitor, refreshes it and creates the singleton, whose constructor
 * launches the thread; later calls only swap the monitor.
 */
package unnamed;

import java.util.Vector;

public final class TaskRunner implements Runnable {

   private static long pollIntervalMs = 30000L;
   private static Vector tasks = new Vector();
   private static StateMonitor manager;
   private static TaskRunner instance = null;
   private static boolean stopped = false;


   public static synchronized void start(StateMonitor monitor) {
      try {
         TaskRunner.stopped = false;
         manager = monitor;
         monitor.refresh();
         if(instance == null) {
            instance = new TaskRunner();
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }

   }

   private TaskRunner() {
      Threads.newThread(this).start();
   }


   /**
    * Tasks stay queued after they load; the scan skips those that have a view.
    */
   public static void enqueue(ResourceLoader task) {
      try {
         tasks.addElement(task);
      } catch (Throwable t) {
         t.printStackTrace();
      }

   }


   public final void run() {
      while(!stopped) {
         try {
            // Start every queued task that has neither a result nor a running load
            for(int i = 0; i < tasks.size(); ++i) {
               try {
                  ResourceLoader task;
                  if((task = (ResourceLoader)tasks.elementAt(i)).getView() == null && !task.isActive()) {
                     task.startLoading(manager);
                  }
               } catch (Throwable t) {
                  t.printStackTrace();
               }
            }

            try {
               Thread.sleep(pollIntervalMs);
            } catch (Throwable ignored) {
               ;
            }
         } catch (Throwable t) {
            t.printStackTrace();
         }
      }

      // Clearing the instance lets a later start create a fresh thread after this one ends.
      instance = null;
   }
}
