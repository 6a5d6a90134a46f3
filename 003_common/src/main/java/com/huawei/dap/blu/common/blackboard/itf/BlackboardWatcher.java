package com.huawei.dap.blu.common.blackboard.itf;

import java.util.Map;

/**
 * Implementations are loaded per blu by ServiceLoader. Calls for one blu never overlap, and any
 * exception thrown is logged by BDAdapter rather than passed on.
 */
public interface BlackboardWatcher
{
    /**
     * onChange listener is triggered when there is any change of the map You can
     * obtain all contents, adding contents and removed contents if user care more
     * than one of these three parameters, they should be careful about memory and
     * concurrency problems, and they should deep-copy all map and only change or
     * save maps copied by themselves
     *
     * @param all all current contents
     * @param news added or changed contents
     * @param deleted removed contents
     */
    public void onChange(Map<String, String> all, Map<String, String> news,
            Map<String, String> deleted);
}
