package unnamed;

import java.util.Vector;

/**
 * The <code>MapUrlBuilder</code> builds the url from where image data
 * is later decoded. The <code>MapUrlBuilder</code> keeps a cache of the
 * most recently crafted urls.
 *
 * @see ScaledImageLoader
 ***/

public final class MapUrlBuilder extends UrlSource{

  /**
   * Cache holds at most 32 urls and drops the oldest first, so repeated tile requests reuse the
   * same string.
   */
  private Vector cache=new Vector(16,16);
  private String baseUrl="http://maps.example/?";
  private ScaledImageLoader loader;
  private String key="";
  private String language=null;



  public MapUrlBuilder(String key){
    super();
    this.key=key;
  }

  public final void setServerUrl(String url){
    try{
      // Tack on question mark or ampersand if needed
      if(!url.endsWith("?") && !url.endsWith("&")){
        if(url.indexOf("?")==-1)
          baseUrl=(new StringBuffer()).append(url).append("?").toString();
        else
          baseUrl=(new StringBuffer()).append(url).append("&").toString();
      }
      else baseUrl=url;
    }
    catch(Exception e){
      e.printStackTrace();
      }
  }


  public final void setLoader(ScaledImageLoader loader){
    try{
      this.loader=loader;

    }
    catch(Exception e){
      e.printStackTrace();
    }
  }


  /**
   * Creates a new url if no cached url exists.
   *
   * @param blockPos The tile coordinates to fetch
   * @param zoomLevel The zoom level
   * @param width The width of the result image
   * @param height The height of the result image
   *
   * @return Url from where the tile can be fetched, or null on failure
   * @see #setServerUrl
   * */
  public final String buildUrl(IntXY blockPos,int zoomLevel,int width,int height){
    try{
      // A cache hit skips rebuilding and leaves the cache order unchanged.
      String url=findCached(blockPos,zoomLevel,width,height);
      if(url!=null) return url;

      // Create new url
      url=(new StringBuffer()).
                            append(baseUrl).
                            append("cmd=getmap").
                            append("&BlockX=").append(blockPos.x).
                            append("&BlockY=").append(blockPos.y).
                            append("&ZoomLevel=").append(zoomLevel).
                            append("&ImageWidth=").append(width).
                            append("&ImageHeight=").append(height).
                            append(loader.getSessionParams()).
                            append("&Key=").append(key).
                            toString();

      // language
      if(language!=null){
        // Language goes after Key, so cached urls keep whatever language was set when they were
        // first built.
        url=url+"&lang="+language;
      }


      // Add the tile to cache
      cache.addElement(new CachedTileRequest(url,blockPos,zoomLevel,width,height));
      while(cache.size()>32){
        cache.removeElementAt(0);
      }
      return url;

    }
    catch(Exception e){
        // All failures return null after printing a hint about which prerequisite is missing.
        if(baseUrl==null)
          System.out.println("Exception in AtlasNETURLBuilder: Use setServerURL() to set a server");
        if(loader==null)
          System.out.println("Exception in AtlasNETURLBuilder: Use setAtlasNETTileRenderer() to set a renderer");
          else{
              if(key==null)
                System.out.println("Exception in AtlasNETURLBuilder: Construct AtlasNETURLBuilder with a valid Exampleco key");
                else{
                  System.out.println("Exception in AtlasNETURLBuilder");
                  e.printStackTrace();
                }
              }
             return null;
            }
  }


  /**
   * Linear scan; the first entry whose urlFor matches wins.
   */
  private String findCached(IntXY blockPos,int zoomLevel,int width,int height){
    for(int i=0;i<cache.size();i++){
      String url=((CachedTileRequest)cache.elementAt(i)).urlFor(blockPos,zoomLevel,width,height);
      if(url!=null){
        return url;
      }
    }
    return null;
  }


}
