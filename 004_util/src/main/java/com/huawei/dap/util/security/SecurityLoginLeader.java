/*
 * Singleton that holds a shared lock object and an acephalous flag that starts as true.
 * joinElection returns the flag, promoteLeader clears it and demoteLeader sets it again.
 */
package com.huawei.dap.util.security;

public class SecurityLoginLeader {
    private static final SecurityLoginLeader instance = new SecurityLoginLeader();
    private Object lock;
    private boolean acephalous;

    private SecurityLoginLeader() {
        this.lock = new Object();

        this.acephalous = true;
    }

    public static SecurityLoginLeader getInstance() {
        return instance;
    }

    public Object getLoginLock() {
        return lock;
    }

    public boolean joinElection() {
        return acephalous;
    }

    public void promoteLeader() {
        this.acephalous = false;
    }

    public void demoteLeader() {
        this.acephalous = true;
    }
}
