// Plain stand-in for Umeng (its analytics and share SDK cannot run here).
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) { }

    public static void setQQZone(String appId, String appKey) { }
}
