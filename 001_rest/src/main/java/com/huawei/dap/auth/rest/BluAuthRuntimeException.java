/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.huawei.dap.auth.rest;

public class BluAuthRuntimeException extends RuntimeException {
	public BluAuthRuntimeException(String message) {
		super(message);
	}
}
