/*
 * Adapts an RxJava String stream to DYUAVListener. Each emitted body is parsed into a ResponseBean
 * and routed by its code to onSuccess or onError. Stream failures are reported as HTTP_ERROR.
 */
package tv.douyu.uavsdk.http;

import com.alibaba.fastjson.JSON;

import rx.Subscriber;

import tv.douyu.uavsdk.bean.ResponseBean;

public class DYUAVSubscriber extends Subscriber<String> {
    /**
     * May be null, in which case every callback is ignored.
     */
    private DYUAVListener mListener;
    public DYUAVSubscriber(DYUAVListener listener) {
        mListener = listener;
    }

    @Override
    public void onCompleted() {
        if (mListener != null) {
            mListener.onComplete();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (mListener != null) {
            mListener.onError(ApiConstants.HTTP_ERROR, e.getMessage());
        }
    }

    @Override
    public void onNext(String s) {
        if (mListener != null) {
            ResponseBean bean = JSON.parseObject(s, ResponseBean.class);
            // A null bean or code -1 is treated as unreadable, and the raw body is passed on as
            // the message. Code 0 means success and delivers only the data field; any other code
            // is forwarded with the server's message.
            if (bean != null && bean.getCode() != -1) {
                if (bean.getCode() != 0) {
                    mListener.onError(bean.getCode(), bean.getMsg());
                } else {
                    mListener.onSuccess(bean.getData());
                }
            } else {
                mListener.onError(ApiConstants.JSON_ERROR, s);
            }
        }
    }
}
