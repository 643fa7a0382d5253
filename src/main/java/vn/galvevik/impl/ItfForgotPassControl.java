package vn.galvevik.impl;

/**
 * Forgot-password screen callbacks, adding a success hook to the shared ItfRunInit contract.
 */
public interface ItfForgotPassControl extends ItfRunInit{
    /**
     * Send Pass again
     */
    void forgotPassSuccess();
}
