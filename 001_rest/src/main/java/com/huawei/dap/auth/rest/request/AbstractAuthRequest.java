/*
 * Empty abstract base through which AuthRequestImpl implements AuthRequest.
 */
package com.huawei.dap.auth.rest.request;

import com.huawei.dap.auth.rest.auth.algo.AuthRequest;

public abstract class AbstractAuthRequest implements AuthRequest {

}
