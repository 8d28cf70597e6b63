/*
 * Asks the accessory engine for the remote controller's version and passes the reply back.
 * getRCVersion starts the query and stores the caller's listener. setVersion is called later with
 * the reply, caches it and notifies that listener.
 */
package com.evralix.usb_lib;

public class ArtosynRCProxy {
    private ArtosynAccessoryEngine accessoryEngine;
    private String version;
    private OnGetVersionListener onGetVersionListener;
    public ArtosynRCProxy(ArtosynAccessoryEngine accessoryEngine ){
        this.accessoryEngine = accessoryEngine;
    }
    public void getRCVersion(OnGetVersionListener onGetVersionListener){
        accessoryEngine.getAP12Version();
        this.onGetVersionListener = onGetVersionListener;
    }


    protected void setVersion(String version){
        this.version = version;
        if(onGetVersionListener!=null){
            onGetVersionListener.onGetVersion(version);
        }
    }

    public interface OnGetVersionListener{
        void onGetVersion(String version);
    }


}
