package unnamed;

/**
 * <code>LogRecord</code> holds an atom of data for logging. The toString() for a default
 * LogRecord is:<pre>
 * [level]   #timestamp#   {threadName-Ppriority}   methodName():   message / detail</pre>
 * @see Log */
public final class LogRecord{

  // Public accessible fields
  public final long timestamp;
  public final String methodName;
  public final String level;
  public final String message;
  public final String detail;
  public final String threadName;
  public final int threadPriority;



  public LogRecord(String method,long stamp, long memoryUsed,int level,String message,String detail){
    this(method,stamp,memoryUsed,level,message,detail,Thread.currentThread().getName());
  }



  /**
   * Level 1 to 3 map to info, warning and error; any other value is debug. memoryUsed is accepted
   * but unused. The priority is read from the calling thread.
   */
  private LogRecord(String method,long stamp, long memoryUsed,int level,String message,String detail,String threadName){
    if(method==null) method="";
    String name;
    switch(level){
      case 1 : name="info";break;
      case 2 : name="warning";break;
      case 3 : name="error";break;
      default: name="debug";break;
    }
    this.level=name;
    if(message==null)   message="";
    if(detail== null) detail="";
    // A null thread name falls back to the current thread's toString().
    if(threadName==null)threadName=Thread.currentThread().toString();
    this.methodName=method;
    this.timestamp=stamp;
    this.message=message;
    this.detail=detail;
    this.threadName=threadName;
    this.threadPriority=Thread.currentThread().getPriority();
  }



  /**
   * One tab-separated line ending in a newline; " / detail" appears only when detail is non-empty.
   */
  public final String toString(){

    StringBuffer result=new StringBuffer();

    // [level]   #timestamp#   {threadName-Ppriority}   methodName():   message / detail
    result.append("[").append(level).append("]\t");
    result.append("#").append(Log.formatTime(timestamp)).append("#\t");
    result.append("{").append(threadName).append("-P").append(this.threadPriority).append("}\t").append(methodName).append("():\t");
    result.append(message);
    if(detail.length()>0)
      result.append(" / ").append(detail);
    result.append("\n");
    

    return result.toString();
  }




}
