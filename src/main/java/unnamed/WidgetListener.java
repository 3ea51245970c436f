/*
 * Callback that receives a Widget through accept.
 */
package unnamed;

public interface WidgetListener {

    void accept(Widget widget);

}
