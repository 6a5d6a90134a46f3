package com.huawei.dap.blu.common;

import com.huawei.dap.blu.common.exception.BluOperaterException;

import java.util.Map;

/**
 * Blu抽象类
 *
 */
public abstract class AbstractBlu
{

    /**
     * 获得Blu的id
     *
     * @return Blu的id
     */
    public abstract String getID();

    /**
     * 获得blu的版本
     *
     * @return blu的版本
     */
    public abstract String getVersion();

    /**
     * 处理请求，返回处理结果
     *
     * @param request 请求字节流
     * @return 响应字节流
     */
    @Deprecated
    public abstract byte[] handleRequest(byte[] request);

    /**
     * 取得配置项
     *
     * @deprecated 应使用properties
     */
    @Deprecated
    protected Map<String, String> props = null;
    /**
     * Kept apart from props: setProps fills only props and setProperties fills only this field.
     * Both stay null until their setter is called.
     */
    protected Map<String, String> properties = null;

    /**
     * 设置配置项
     *
     * @param properties 配置项
     * @deprecated 应使用setProperties替换
     */
    @Deprecated
    public void setProps(Map<String, String> properties)
    {
        // Only the deprecated field is assigned. The properties field keeps whatever value it had.
        this.props = properties;
    }

    /**
     * 设置最新的配置项
     *
     * @param properties 配置项
     */
    public void setProperties(Map<String, String> properties)
    {
        this.properties = properties;
    }

    /**
     * Blu初始化
     */
    public abstract void init();

    /**
     * Blu启动行为
     */
    public boolean startBlu()
    {
        // The default reports success, so a subclass with no start work needs no override.
        return true;
    }

    /**
     * Blu停止行为
     */
    public boolean stopBlu()
    {
        // The default reports success, so a subclass with no stop work needs no override.
        return true;
    }

    /**
     * Blu测试行为，默认未实现，直接抛出异常
     *
     * @throws Exception 测试功能未实现
     */
    public void testBlu() throws Exception
    {
        // Unless overridden, a test request always ends in this exception.
        throw new BluOperaterException("Test function has not been impled");
    }

    /**
     * 重新加载配置
     */
    public abstract void reloadConfig();

    /**
     * 合并前处理
     */
    public abstract void preMergeConfig(String[] strS);

    /**
     * 合并后处理
     */
    public abstract void postMergeConfig(String[] strS);

    /**
     * 销毁行为
     */
    public abstract void destroy();
}
