/*
 * Declares a getter that supplies the email string.
 */
package com.evralix.mvp_view.iview;

public interface IEmailRegisterView {
    /**获得email*/
     String getEmail();
}
