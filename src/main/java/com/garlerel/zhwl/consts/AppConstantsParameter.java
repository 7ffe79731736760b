/*
 * Holds the client ID and version name as process-wide values, null until assigned.
 */
package com.garlerel.zhwl.consts;

/**
 * 应用数据参数保存类
 * 
 */
public class AppConstantsParameter {
    /***
     * <p>
     * IMEI的存储ID
     * </p>
     */
    public static String clientId = null;
    
    public static String versionName = null;
    
}
