// Stands in for MobTech SMSSDK (cn.smssdk), which no registry serves.
// Kind: working replacement (receives the results of SMSSDK requests).
package cn.smssdk;

public class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   the event's data; a Throwable when result is RESULT_ERROR
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
