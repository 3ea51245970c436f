/*
 * Abstract callbacks, one taking a RouteNode and one an HttpClient.
 */
package unnamed;

public abstract class EventHandler {

    public abstract void handle(RouteNode node);

    public abstract void handle(HttpClient client);

}
