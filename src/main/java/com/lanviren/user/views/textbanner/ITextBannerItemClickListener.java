/*
 * Callback that receives a clicked text banner item and its index.
 */
package com.lanviren.user.views.textbanner;

public interface ITextBannerItemClickListener<T> {
    void onItemClick(T t, int index);
}
