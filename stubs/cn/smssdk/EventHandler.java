/* Stand-in for the Mob SMS SDK's event handler: the app extends it to get the results of SMSSDK calls. */
package cn.smssdk;

public class EventHandler {

    /** result is SMSSDK.RESULT_COMPLETE on success; otherwise data is the Throwable. */
    public void afterEvent(int event, int result, Object data) {
    }
}
