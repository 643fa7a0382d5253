package vn.galvevik.impl;

/**
 * Shared contract for the login, register and forgot-password screens. runInit takes one of the
 * type constants below, which are implicitly static final.
 */
public interface ItfRunInit {
    /** Login control */
    int typeLogin = 0;
    /** Register control */
    int typeRegister = 1;
    /** Forgot password control */
    int typeForgetPass = 2;
    /**
     * Run Init
     *
     * @param typeForm typeLogin,typeRegister
     */
    void runInit(int typeForm);

    /**
     * Dialog input a activeCode
     *
     * @param passengerPhone passengerPhone
     * @param pass the password, to log in with once the code is accepted
     */
    void showDialogInputActiveCode(String passengerPhone, String pass);

    /**
     * On Auto login failure
     */
    void onAutoLoginFailure();
}
