/*
 * Reports an integer result code back to whoever started an action.
 */
package unnamed;

public interface Callback {
    void onResult(int resultCode);
}
