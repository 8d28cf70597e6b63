/*
 * Carries one String, named jsonData, stored as passed; its content is neither parsed nor
 * validated here.
 */
package com.evralix.event;

public class TransferFlightdataEvent {

    private String jsonData;

    public TransferFlightdataEvent(String jsonData){
        this.jsonData = jsonData;
    }

    public String getJsonData(){
        return jsonData;
    }

}
