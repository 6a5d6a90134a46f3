/*
 * Keeps one seqId string per thread; getSeqId returns only what setSeqId stored on the calling
 * thread, or null if nothing was stored there.
 */
package com.huawei.dap.util.cache;

public class ThreadCache {
    private static final ThreadLocal<String> seqIdThreadLocal = new ThreadLocal<>();

    public static void setSeqId(String seqId){
        seqIdThreadLocal.set(seqId);
    }

    public static String getSeqId(){
        return seqIdThreadLocal.get();
    }
}
