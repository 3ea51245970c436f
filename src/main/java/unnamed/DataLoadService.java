/*
 * Task that runs a DataLoadRequest through the HttpClient and wraps the returned bytes in a
 * ByteData. An argument of another type yields null, a request already marked ready yields an
 * empty result, and any Throwable during the call is printed and leaves result.data unset.
 */
package unnamed;

public class DataLoadService extends TaskBase{

	public HttpClient dataSource;
	public DataLoadService(HttpClient dataSource){
		this.dataSource=dataSource;
	}
	public Object process(Object request) {
		ByteData result=new ByteData();
		try{
			if(!(request instanceof DataLoadRequest)){
				System.out.println("service_request must be instace of DataLoadRequest");
				return null;
			}
			DataLoadRequest req=(DataLoadRequest)request;
			if(req.ready)
				return result;
			// method selects the send path: 0 fetches, 1 posts req.data, and any other value
			// returns an empty result.
			if(req.method==0){
				// Headers on either side route through sendWithHeaders; the cached fetch is used
				// only when both are null.
				if(req.requestHeaders==null && req.responseHeaders==null)
					result.data=dataSource.fetchCached(req.url, req.cached);
				else{
					result.data=dataSource.sendWithHeaders(req.url, req.requestHeaders, req.responseHeaders);
				}
			}else if(req.method==1){
				result.data= dataSource.sendData(req.url, req.data);
			}
		}
		catch(Throwable t){
			t.printStackTrace();
		}
		return result;
	}

}
