/*
 * Gives subclasses fastjson serialization of themselves and parsing of JSON into their own runtime
 * class.
 */
package com.zenvotix.appcross.util.beans;

import com.alibaba.fastjson.JSON;

public abstract class BaseBean {

    public String toJson() {
        return JSON.toJSONString(this);
    }

    public <T> T parse(String json) {
        return (T) JSON.parseObject(json, this.getClass());
    }
}
