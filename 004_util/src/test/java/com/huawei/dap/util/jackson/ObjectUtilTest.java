/*
 * Round-trips a plain class with public fields through ObjectUtil's Jackson helpers, and checks
 * that input which does not fit the target type raises AppRuntimeException.
 */
package com.huawei.dap.util.jackson;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.wcc.framework.AppRuntimeException;

public class ObjectUtilTest {
    public static class Item {
        public String name;
        public int count;
    }

    @Test
    public void convertsBothWays() {
        Item item = new Item();
        item.name = "box";
        item.count = 3;
        assertEquals("{\"name\":\"box\",\"count\":3}", ObjectUtil.objectToJsonWithJackson(item));
        // the sanitizer mends the quoting before Jackson reads it
        Item back = ObjectUtil.jsonToObjectWithJackson("{name:'lid', count:4}", Item.class);
        assertEquals("lid", back.name);
        assertEquals(4, back.count);
    }

    @Test(expected = AppRuntimeException.class)
    public void badJsonRaises() {
        // An array cannot bind to Item, so the call fails.
        ObjectUtil.jsonToObjectWithJackson("[1, 2]", Item.class);
    }
}
