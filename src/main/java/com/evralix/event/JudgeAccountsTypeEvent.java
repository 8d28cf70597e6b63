/*
 * Carries the account type as a raw String set once by the constructor; null or any other text is
 * stored without validation.
 */
package com.evralix.event;

/**
 * 当登录成功后，判断返回的用户类型
 *
 */

public class JudgeAccountsTypeEvent {

    private String userAccountsType;

    public JudgeAccountsTypeEvent(String userAccountsType) {
        this.userAccountsType = userAccountsType;
    }

    public String getUserAccountsType() {
        return userAccountsType;
    }
}
