/*
 * Static logging hub that hands LogRecords to registered ConsoleLogger listeners. addListener
 * registers a logger once, compared by identity; info and error build one record and pass it to
 * each listener in registration order, catching any Exception a listener throws so the rest still
 * get it. formatTime renders a millisecond timestamp as clock time.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class Log
{

    private static Vector listeners;

    static 
    {
        listeners = new Vector();
    }

	
    
    public static void addListener(ConsoleLogger logger)
    {
        // Identity comparison: two distinct logger objects that are equal still both register.
        int count = listeners.size();
        boolean exists = false;
        for(int i = 0; i < count; i++)
            if(logger == listeners.elementAt(i))
                exists = true;

        if(!exists)
            listeners.addElement(logger);
    }
    
    private static void dispatch(int level,String className,String message){
    	// Info records carry 0 in the slot error fills with heap in use, level 1 and an empty
    	// detail string.
    	LogRecord record=new LogRecord(className, System.currentTimeMillis(), 0,level, message,"");
        // The size is read once, so a listener added during dispatch is not reached in this pass.
        int count=listeners.size();
        for(int i=0;i < count;i++){
        	try
            {
                ((ConsoleLogger)listeners.elementAt(i)).log(record);
            }
            catch(Exception ignored) { }
        }
    }
    public static void info(String className,String message){
    	dispatch(1,className,message);
    }
    public static void error(String className,String message,Throwable e){
    	
    	// Records heap in use, total minus free, and always at level 3 (error).
    	LogRecord record=new LogRecord(className,
    									System.currentTimeMillis(),
    									Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(), 
    									3, message,e != null ? e.getMessage() : "");
        int count=listeners.size();
        for(int i=0;i < count;i++){
            try
            {
                ((ConsoleLogger)listeners.elementAt(i)).log(record);
            }
            catch(Exception ignored) { }
        }
    	// The stack trace prints only after every listener has the record.
    	if(e!=null)
    		e.printStackTrace();
    }
    public static synchronized String formatTime(long time)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        // hour of day, minute, second and millisecond, unpadded, e.g. 9:5:3:7
        return new StringBuffer().append(cal.get(Calendar.HOUR_OF_DAY)).append(":").append(cal.get(Calendar.MINUTE)).append(":").append(cal.get(Calendar.SECOND)).append(":").append(cal.get(Calendar.MILLISECOND)).toString();
    }
    
    public Log(){
    	
    }
}
