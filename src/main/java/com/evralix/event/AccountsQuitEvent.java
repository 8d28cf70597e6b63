/*
 * Carries one quit-success flag, fixed by the constructor and readable afterwards only through
 * isQuitSuccess.
 */
package com.evralix.event;

public class AccountsQuitEvent {

	private boolean isQuitSuccess;
    
    public AccountsQuitEvent (boolean isQuitSuccess){
    	this.isQuitSuccess = isQuitSuccess;
    }
    
    public boolean isQuitSuccess() {
    	return isQuitSuccess;
    }
}
