package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Processes a tile node step by step: builds the url, waits, fetches the
 * image bytes, decodes them and hands the image to the tile layer. */
public class MapTile extends EventHandler{

  public TileLayer layer=null;
  public MapUrlBuilder urlBuilder=null;
  private ScaledImageLoader loader=null;
  public HttpClient httpClient=null;
  public long minDelay;
  public int cachedSpeedup;
  public long maxDelay;
  public double diagonal;
  private static String userKey;

  public MapTile(String key,ScaledImageLoader loader,TileLayer layer){
    try{
      // userKey is static, so the newest instance's key is used for statistics and by every later
      // getUserKey() call.
      userKey=key;
      startStatistics();

      
      this.layer=layer;
      this.httpClient=layer.getTileLoader();
      this.urlBuilder=new MapUrlBuilder(userKey);
      setLoader(loader);


      MapConfig config=layer.getConfig();
      this.minDelay=config.minTileDelay;
      this.cachedSpeedup=config.cachedTileSpeedup;
      this.maxDelay=config.maxTileDelay;
      // Screen diagonal, used to scale the wait by node cost: for 240x320 it is 400.
      this.diagonal=Math.sqrt(AngleMath.pow(layer.getWidth(),2)+AngleMath.pow(layer.getHeight(),2));


    }
    catch(Throwable e){
      e.printStackTrace();
    }

  }





  public final void handle(RouteNode node)
  {
    try{

      // If node is complete, mark it as visited
      if(node.done){
        node.visited=true;
        return;
      }


      // Already visited, nothing to do here
      else if(node.visited) return;


      // Get the storage object
      if(node.data ==null){
        node.data =new TileData();
      }
      TileData data=(TileData)node.data;

      switch(node.step){

      // Build the url
      case 0:
             data.url=urlBuilder.buildUrl(node.block,node.zoom,node.width,node.height);
             node.progress=10;
             node.step=1;
             break;


      // Wait before fetching; shorter when the url is already known to the http client
      case 1:
             // Loops in 50 ms sleeps, blocking this thread until the wait time has passed since
             // node.createdAt.
             boolean exists=httpClient.exists(data.url);
             while(true){
            	 Thread.sleep(50);

	              // Wait is minDelay plus maxDelay scaled by cost over diagonal,
	              // clamped between minDelay and maxDelay; e.g. minDelay 100,
	              // maxDelay 1000, cost 200, diagonal 400 gives 600 ms. Negative cost
	              // counts as zero.
	              long duration=(long)Math.max(minDelay,Math.min(maxDelay,minDelay+( maxDelay * Math.max(0,node.cost) / diagonal )));
	              // Integer division, so cachedSpeedup must not be zero.
	              if(exists)  duration=duration/cachedSpeedup;
	              if(System.currentTimeMillis()>=(node.createdAt+duration)) break;
             }

             node.progress=50;
             node.step=2;
             break;


      // Try HTTP Request
      case 2:
             data.bytes=httpClient.fetch(data.url);
             if(data.bytes!=null){
              node.progress=50;
              node.step=3;
             }
             else{ // Restart the whole process
              data.url=null;
              node.step=0;
             }
             break;


      // Try to decode time-consuming image bytes -> data.image (OOM possible!)
      case 3:
             data.image=loader.decode(data.bytes,node.width,node.height);
             if(data.image!=null){
              node.progress=80;
              node.step=4;
             }
             else{

              // Purge url from storage
              data.bytes=null;
              node.progress=50;
              node.step=2;
              try{
                httpClient.delete(data.url);
              }
              catch(Throwable e){
                e.printStackTrace();
              }
             }
             break;


       // Image ready, hand it to the layer (OOM possible!)
      case 4: Image tempImage=data.image;
              // References are cleared and gc requested before handing over, so buffer memory can
              // be freed ahead of the image work.
              data.bytes=null;
              data.image=null;
              node.data =null;
              System.gc();
              layer.loadTileImage(node,tempImage);
              node.progress=100;
              node.visited=true;
              break;



      default: System.out.println("Invalid tile state");
      }
  }
    catch(Throwable e){
      e.printStackTrace();
    }

  }








  public final void setServerUrl(String url){
    try{
      urlBuilder.setServerUrl(url);
    }
    catch(Throwable e){
      e.printStackTrace();
    }
  }
  public final void handle(HttpClient h){this.httpClient=h;}
  public final void setLoader(ScaledImageLoader loader){
    this.loader=loader;
    this.urlBuilder.setLoader(loader);
  }


  /**
   * Runs on a minimum-priority thread; a fetch failure is only printed.
   */
  private void startStatistics(){
    Thread statistics=new Thread("statistics"){
      public final void run(){
        System.out.println("sending statistics");
        try{
          HttpDataLoader statsLoader=new HttpDataLoader();
          byte data[]=statsLoader.fetchCached("http://stats.example/?user="+MapTile.getUserKey(),false);
          System.out.println(new String(data));
        }
        catch(Throwable e){
          e.printStackTrace();
        }
      }
    };
    statistics.setPriority(Thread.MIN_PRIORITY);
    statistics.start();
    
  }

  public static String getUserKey(){return userKey;}


}
