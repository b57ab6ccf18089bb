/*
 * Holds a server reply as an int code, a text message and a string-to-string map payload, set and
 * read through plain accessors; the three constants give the code values to compare against.
 */
package com.landeza.emotionmake.entity;

import java.util.Map;

/**
 * 广告配置返回实体
 */
public class AdConfigModel {

    public static final int SUCCESSCODE = 200;
    public static final int USEREXISTCODE = 1;
    public static final int ERRORCODE = 0;

    private int code;
    private String msg;
    private Map<String,String> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

}
