/*
 * Adds nothing to ILiveManager; WBLiveManager implements it through this type.
 */
package com.evralix.gdulive.live;

import com.evralix.gdulive.ILiveManager;

public interface IWBLiveManager extends ILiveManager{

}
