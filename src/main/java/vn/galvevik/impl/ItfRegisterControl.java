/*
 * Register form callback, told on success with the phone and password that were entered.
 */
package vn.galvevik.impl;

public interface ItfRegisterControl extends ItfRunInit{
    /**
     * Register successfully
     */
    void registerSuccess(String txtPhone, String txtPass);
}
