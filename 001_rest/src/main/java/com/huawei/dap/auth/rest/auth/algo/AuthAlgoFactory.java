/*
 * Looks up and registers AuthAlgo implementations by algorithm name.
 */
package com.huawei.dap.auth.rest.auth.algo;

public interface AuthAlgoFactory {
    AuthAlgo getAuthAlgo(String name);

    void registerAuthAlgo(String algo, AuthAlgo authAlgo);
}
