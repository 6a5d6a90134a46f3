package com.huawei.dap.auth.rest.auth.hmac;

/**
 * Holds the value a signer produces while it handles keys.
 * @param <T> type of the value
 */
public abstract class AbstractSigner<T> {
	private T value;

	protected AbstractSigner(final T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	protected void setValue(final T value) {
		this.value = value;
	}
}
