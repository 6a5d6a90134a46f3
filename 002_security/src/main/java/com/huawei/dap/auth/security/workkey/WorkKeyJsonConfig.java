/*
 * Converts the manager's work keys to and from JSON grouped by key type: each top-level name is a
 * type, and each type holds an object that maps key IDs to their fields. Deserializing starts from
 * a JSONObject or from a file read through FileUtils. It builds a fresh map, binds each entry to
 * the class that WorkKeyType.TYPE2CLASS gives for its type, and then has every key compute its
 * plain key with one shared root key. The manager receives the new map only if all of these steps
 * succeed.
 */
package com.huawei.dap.auth.security.workkey;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.dap.auth.security.exception.WorkKeyException;
import com.huawei.dap.auth.security.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.io.IOUtils;

/**
 * 提供密钥及父模块的序列化与反序列化功能
 */
public class WorkKeyJsonConfig {
    private final WorkKeyMgr workKeyMgr;         // 需要序列化与反序列化的父模块
    /**
     * Supplies a new root key for each deserialization, and every key in that load shares it.
     */
    private final RootKeyMgr rootKeyMgr;

    /**
     * 构造函数
     * @param workKeyMgr 与本配置相关的父模块
     */
    public WorkKeyJsonConfig(WorkKeyMgr workKeyMgr, RootKeyMgr rootKeyMgr) {
        this.workKeyMgr = workKeyMgr;
        this.rootKeyMgr = rootKeyMgr;
    }

    /**
     * 序列化：将密钥列表转换成json格式
     * @return json obj
     */
    public JSONObject serializer() {
        ConcurrentMap<String, WorkKey> workKeys = workKeyMgr.getWorkKeys();

        // 根据工作密钥的密钥类型将密钥分类
        Map<String, Map<String, WorkKey>> workKeysClassifer = new HashMap<>();

        // Puts each key into a bucket for its type, creating the bucket the first time the type
        // appears. For example, k1 of type single and k2 of type HA give {single:{k1:...},
        // HA:{k2:...}}.
        for (Map.Entry<String, WorkKey> entry : workKeys.entrySet()) {
            WorkKey workKey = entry.getValue();
            String type = workKey.getType();
            Map<String, WorkKey> workKeysOfOneType = workKeysClassifer.get(type);
            if (workKeysOfOneType == null) {
                workKeysOfOneType = new HashMap<>();
                workKeysClassifer.put(type, workKeysOfOneType);
            }

            workKeysOfOneType.put(entry.getKey(), workKey);
        }

        return (JSONObject) JSON.toJSON(workKeysClassifer);
    }

    /**
     * 反序列化: 导入json格式的密钥列表到workKeys中
     * @param jsonObject json格式的密钥数据
     * @throws WorkKeyException 异常码
     */
    public void deserializer(JSONObject jsonObject) throws WorkKeyException {
        // The map is installed only after parse returns, so a failure in parsing or decryption
        // leaves the manager's previous keys in place. The root key is reset in finally on both
        // paths.
        RootKey rootKey = rootKeyMgr.newRootKey();
        try {
            ConcurrentMap<String, WorkKey> workKeys = parse(jsonObject, rootKey);
            workKeyMgr.setWorkKeys(workKeys);
        } finally {
            rootKey.reset();
        }
    }

    /**
     * 反序列化: 导入json格式的密钥列表到workKeys中
     * @param jsonFile json格式的密钥数据文件
     * @throws WorkKeyException 异常码
     */
    public void deserializer(String jsonFile) throws WorkKeyException {
        RootKey rootKey = rootKeyMgr.newRootKey();
        try {
            ConcurrentMap<String, WorkKey> workKeys = parse(jsonFile, rootKey);
            workKeyMgr.setWorkKeys(workKeys);
        } finally {
            rootKey.reset();
        }
    }

    /**
     * 从文件中读取工作密钥，并解密
     * @param jsonFile 工作密钥文件
     * @return 工作密钥
     * @throws WorkKeyException 异常码
     */
    private ConcurrentMap<String, WorkKey> parse(String jsonFile, RootKey rootKey) throws WorkKeyException {
        return parse(file2Json(jsonFile), rootKey);
    }

    /**
     * 从json对象中读取工作密钥，并解密
     * @param object 包含工作密钥的json对象
     * @return 工作密钥
     * @throws WorkKeyException 异常码
     */
    private ConcurrentMap<String, WorkKey> parse(JSONObject object, RootKey rootKey) throws WorkKeyException {
        ConcurrentMap<String, WorkKey> workKeys = new ConcurrentHashMap<>();

        for (Map.Entry<String, Object> entry : object.entrySet()) {
            String keyType = entry.getKey();
            // The lookup needs the exact type name, so any type other than the three constants
            // aborts the whole load.
            Class<? extends WorkKey> klass = WorkKeyType.TYPE2CLASS.get(keyType);

            if (klass == null) {
                throw new WorkKeyException("WorkKey type(" + keyType + ") is not supported");
            }

            // 具体的密钥列表
            JSONObject workKeysObject = (JSONObject) entry.getValue();
            parseWorkKeys(workKeys, workKeysObject, klass);
        }

        // Plain keys are computed only after every type has been bound. Each key receives its own
        // ID along with the shared root key.
        calPlainKey(workKeys, rootKey);

        return workKeys;
    }

    private <T extends WorkKey> void parseWorkKeys(ConcurrentMap<String, WorkKey> workKeys, JSONObject object, Class<T> klass) {
        if (object == null) {
            return;
        }

        // IDs from all types go into one map, so an ID repeated under two types keeps whichever
        // entry is parsed last.
        for (String workKeyID : object.keySet()) {
            JSONObject workKeyObject = object.getJSONObject(workKeyID);
            T workKey = JSON.parseObject(workKeyObject.toJSONString(), klass);
            workKeys.put(workKeyID, workKey);
        }
    }

    private void calPlainKey(ConcurrentMap<String, WorkKey> workKeys, RootKey rootKey) throws WorkKeyException  {
        for (Map.Entry<String, WorkKey> entry : workKeys.entrySet()) {
            entry.getValue().calPlainKey(rootKey, entry.getKey());
        }
    }

    /**
     * 从文件中读取json对象
     * @param jsonFile 文件名
     * @return json对象
     * @throws WorkKeyException 异常码
     */
    private JSONObject file2Json(String jsonFile) throws WorkKeyException {
        InputStream istream = null;

        try {
            URL path = FileUtils.getUrl(jsonFile);
            istream = path.openStream();
            // IO errors and JSON syntax errors are both rethrown as WorkKeyException carrying only
            // the cause's message. closeQuietly also covers a stream that was never opened.
            return JSONObject.parseObject(IOUtils.toString(istream));
        } catch (IOException | JSONException e) {
            throw new WorkKeyException("fail to parse json file: " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(istream);
        }
    }
}
