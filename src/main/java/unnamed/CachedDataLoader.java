/*
 * Serves HTTP responses from a record-store cache keyed by URL, and falls back to a wrapped
 * HttpClient when the cache has no entry, storing the new results for later calls. open builds the
 * cache once. If that fails, the cache field stays null and every call goes straight to the
 * wrapped client. The fetch variants all lead into loadCached and sendWithHeaders leads into
 * loadWithHeaders, while the send methods end in sendMultipart, which never touches the cache.
 * Failures are logged and turned into null or false results, and two static counters track
 * requests in flight and bytes received from the network.
 */
package unnamed;

import javax.microedition.rms.RecordStoreFullException;

/**
 * Loads data through a collaborating HttpClient and stores it in a cache. <br>
 * It first attempts to find targets in the cache before asking the <br>
 * collaborating HttpClient to resolve them.
 */
public final class CachedDataLoader implements HttpClient {
    /**
     * Null when the record store could not be opened; each method checks it and then skips
     * caching.
     */
    private RecordCache cache;
    private HttpClient loader;
    /**
     * Raised before each network call and lowered in a finally block, so it counts the calls in
     * progress across all instances, even when a call throws.
     */
    private static volatile int activeRequests = 0;
    
    /**
     * Running total of response bytes fetched over the network by all instances; cache hits add
     * nothing.
     */
    public static volatile long bytesLoaded = 0;
    
    /**
     * Creates an instance of CachedDataLoader with the specified arguments
     * @param name the name of the cache to store target fetches
     * @param host a collaborating HttpClient 
     */
    public CachedDataLoader(String name, HttpClient host) throws Exception {
        open(name, host);
    }
    
    /**
     * Every failure, including running out of memory, is caught here, so construction still
     * succeeds in uncached mode. The wrapped client is assigned after the try, so it is set in
     * every case.
     */
    private void open(String name, HttpClient host) throws Exception {
        try {
            cache = new RecordCache(name);
        } catch (OutOfMemoryError ex) {
            System.gc();
            ex.printStackTrace();
            System.out.println("CachedDataLoader: Cannot use cache. Using HTTP data "+
                    "loader instead (fallback).");
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
            System.out.println("CachedDataLoader: Cannot use cache (Record store is full). "+ 
                    "Using HTTP data loader instead (fallback).");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("CachedDataLoader: Cannot use cache. Using HTTP data loader instead "+ 
                    "(fallback).");
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.out.println("CachedDataLoader: Cannot use cache. Using HTTP data loader instead "+ 
                    "(fallback).");
        }
        this.loader = host;
    }
    
    public byte[] fetch(String url) {
        return loadCached(url, true, HttpDataLoader.defaultContentType);
    }
    
    /**
     * The cache is checked first whatever the cached flag says; the flag only decides whether a
     * fresh network response gets stored. The key is the URL alone, so a hit returns the stored
     * bytes even when contentType differs from the earlier request.
     */
    private byte[] loadCached(String url, boolean cached, String contentType) {
        byte[] response = null;
        try {
            if (cache != null) {
                response = cache.get(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        if (response == null && loader != null) {
            try {
                activeRequests++;
                
                response = loader.fetchText(url, contentType);
                if (response != null) {
                    bytesLoaded += response.length;
                }
                
                // A failed store is caught on its own, so the fetched response is still returned.
                try {
                    if (response != null) {
                        if (cached && cache != null) {
                            cache.put(response, url);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex)  {
                ex.printStackTrace();
            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
                activeRequests--;
            }
        }
        
        return response;
    }    
    
    /**
     * Follows the same flow as loadCached but sends the request headers. A cache hit makes no
     * request, so replyHeaders is left untouched.
     */
    private byte[] loadWithHeaders(String url, NamePair headers[], 
            NamePair replyHeaders[], boolean cached) {
        
        byte[] response = null;
        try {
            if (cache != null) {
                response = cache.get(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        if (response == null && loader != null) {
            try {
                activeRequests++;
                
                response = loader.sendWithHeaders(url, headers, replyHeaders);
                if (response != null) {
                    bytesLoaded += response.length;
                }
                
                try {
                    if (response != null) {
                        if (cached && cache != null) {
                            cache.put(response, url);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex)  {
                ex.printStackTrace();
            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
                activeRequests--;
            }
        }
        
        return response;        
    }
    
    /**
     * Returns false both when there is no cache and when the lookup throws.
     */
    public boolean exists(String url) {
        try {
            if (cache == null) {
                return false;
            }
            return cache.contains(url);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    public void delete(String url) {
        try {
            if (cache != null) {
                cache.removeByKey(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends straight to the wrapped client with no cache lookup or store, so repeated posts always
     * reach the network. Returns null without a client or on any failure.
     */
    public byte[] sendMultipart(String url, byte[] data, String contentType, 
            boolean appendSession) {
        byte[] response = null;
        if (loader != null) {
            try {
                activeRequests++;
                
                response = loader.sendMultipart(url, data, 
                        contentType, appendSession);
                if (response != null) {
                    bytesLoaded += response.length;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex)  {
                ex.printStackTrace();
            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
                activeRequests--;
            }
        }        
        return response;
    }
    
    /**
     * Posts with the default content type and the session flag set, through postWithType and
     * sendMultipart.
     */
    public byte[] sendData(String url, byte[] data) {
        return postWithType(url, data, HttpDataLoader.defaultContentType);
    }

    /**
     * With cached set to false, a stored copy is still returned, but a newly fetched one is not
     * saved.
     */
    public byte[] fetchCached(String url, boolean cached) {
        return loadCached(url, cached, HttpDataLoader.defaultContentType);
    }

    public byte[] fetchText(String url, String contentType) {
        return loadCached(url, true, contentType);
    }

    private byte[] postWithType(String url, byte[] data, String contentType) {
        return sendMultipart(url, data, contentType, true);
    }
    
    public byte[] sendWithHeaders(String url, 
            NamePair headers[], NamePair replyHeaders[]) {
        return loadWithHeaders(url, headers, replyHeaders, true);
    }
}
