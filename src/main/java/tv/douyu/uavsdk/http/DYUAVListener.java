/*
 * Callback through which DYUAVSubscriber reports results, error codes and completion.
 */
package tv.douyu.uavsdk.http;

public interface DYUAVListener {
    void onSuccess(String data);
    void onError(int errorId, String errorMsg);
    void onComplete();
}
