/*
 * An empty class with no fields or methods; its instances carry nothing beyond their type.
 */
package com.huawei.dap.util.bean;

public class DefaultMsg
{
}
