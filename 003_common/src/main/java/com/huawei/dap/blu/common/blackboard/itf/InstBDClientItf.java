package com.huawei.dap.blu.common.blackboard.itf;

import com.huawei.dap.util.exception.OperateFailedException;

import java.util.Map;

/**
 * BDAdapter checks isAvailable before add, glance and write, and calls removeBD whenever a client
 * is set.
 */
public interface InstBDClientItf
{

    /**
     * write contents to blackboard
     *
     * @param warName name of the blu
     * @param contents contents to write
     * @param isChanged
     *            when this value is true, you should write it to blackboard even it seems
     *            write all the time(no matter isChanged is true of false).when this value is
     *            false, you can just change blackboard when you think it is necessary.
     * @throws OperateFailedException if writing fails
     */
    public void write(String warName, Map<String, String> contents, boolean isChanged)
            throws OperateFailedException;

    /**
     * A failure here is only logged by BDAdapter.
     */
    public void addBD(String warName) throws OperateFailedException;

    public void removeBD(String warName) throws OperateFailedException;

    public boolean isAvailable();

    /**
     * A failure here puts the blu on a retry list in BDAdapter.
     */
    public void glance(String warName) throws OperateFailedException;
}
