/*
 * Contract for a registration flow: checking whether registration is still due, starting it,
 * reporting a result string and attaching a cancel listener.
 */
package com.zaldalin.fac.devicereg;

import com.zaldalin.fac.SideMenuContainerActivity;

public abstract class RegistrationHandler {
    public abstract boolean needsRegistration();
    public abstract void startRegistration();
    public abstract void showResultDialog(String result);
    public abstract void setCancelListener(SideMenuContainerActivity.CancelListener listener);
}
