/*
 * A single no-argument hook, setRight, for the implementer to handle.
 */
package zw.app.core.utils.callback;

public interface FramentMainCallback {
void setRight();  
}
