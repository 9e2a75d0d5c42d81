// Plain stand-in for Umeng (its analytics and share SDK cannot run here).
package com.umeng.socialize;

import com.umeng.socialize.media.UMWeb;

public class ShareContent {
    public UMWeb mMedia;
}
