/*
 * Contract for a pool of T connections with create, borrow, return and close operations.
 */
package com.huawei.dap.util.connpool;

public interface IConnPool<T> {
    void createConnectionPool() throws Exception;

    T getConnection() throws Exception;

    void freeConnection(T connection);

    void closeConnectionPool() throws Exception;
}
