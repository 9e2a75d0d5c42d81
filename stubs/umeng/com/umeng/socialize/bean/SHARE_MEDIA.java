// Plain stand-in for Umeng (its analytics and share SDK cannot run here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, MORE }
