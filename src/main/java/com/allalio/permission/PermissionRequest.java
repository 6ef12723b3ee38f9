/*
 * Pairs a result listener with the request code it waits on. PermissionsManager queues one of
 * these for each pending system permission request and finds it again by that code when the result
 * arrives.
 */
package com.allalio.permission;

public class PermissionRequest {
    /**
     * The -1 is only a field default, because the constructor always overwrites it with the
     * caller's code.
     */
    public int requstCode = -1;
    public PermissionReslutListener reslutListener;

    public PermissionRequest(PermissionReslutListener reslutListener, int requstCode) {
        this.reslutListener = reslutListener;
        this.requstCode = requstCode;
    }

    public PermissionReslutListener getReslutListener() {
        return reslutListener;
    }

    public void setReslutListener(PermissionReslutListener reslutListener) {
        this.reslutListener = reslutListener;
    }

    public int getRequstCode() {
        return requstCode;
    }

    public void setRequstCode(int requstCode) {
        this.requstCode = requstCode;
    }
}
