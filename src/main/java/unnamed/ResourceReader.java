/*
 * Opens a classpath resource and sets size to the stream's available() count less extraBytes; on
 * any failure it prints the resource name instead.
 */
package unnamed;

import java.io.InputStream;

public final class ResourceReader 
{
    public InputStream stream;
    public int size;
    public int bytesRead;
    
    public ResourceReader(String resourceName, int extraBytes)
    {
        try {
        	stream = getClass().getResourceAsStream(resourceName);
        	size = stream.available() - extraBytes;
        	
    	} catch(Throwable t) {
	    	System.out.println("Exception in file name : " + resourceName);
		}
    }
}
