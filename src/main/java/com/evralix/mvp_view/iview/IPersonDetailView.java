/*
 * Declares the same uploadCancel value, 10011, as IChangeNickNameView without extending it, and
 * its change result also carries the email and phone.
 */
package com.evralix.mvp_view.iview;

public interface IPersonDetailView {
    int uploadCancel = 10011;
    void onPreChange();
    void onChangeResult(int result, String email, String phone);
    void hadSendEmail(int result);
}
