/*
 * Keeps the server base address and the relative endpoint paths as string constants. The base ends
 * with a slash and no path starts with one, so plain concatenation of the two gives a full request
 * URL.
 */
package com.landeza.emotionmake.entity;

public class ApiConfig {

    public static final String baseUrl = "http://203.0.113.10/m/";

    /**
     * 获取一个配置
     */
    public static final String queryConfigByKey = "api/queryConfigByKey";

    /**
     * 根据key获取相应的Vip价格配置
     */
    public static final String queryVipPriceByKey = "api/queryVipPriceByKey";

    /**
     * 登录
     */
    public static final String login = "api/dologin";

    /**
     * 注册用户
     */
    public static final String register = "api/doRegister";

    /**
     * 修改密码
     */
    public static final String modifyPw = "api/updatePsw";

    /**
     * 修改用户 VIP 状态
     */
    public static final String modifyVip = "api/updateVip";

}
