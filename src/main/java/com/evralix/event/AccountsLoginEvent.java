/*
 * Carries one login-success flag, fixed by the constructor and readable afterwards only through
 * isLoginSuccess.
 */
package com.evralix.event;

public class AccountsLoginEvent {

	private boolean isLoginSuccess;
    
    public AccountsLoginEvent (boolean isLoginSuccess){
    	this.isLoginSuccess = isLoginSuccess;
    }
    
    public boolean isLoginSuccess() {
    	return isLoginSuccess;
    }
}
