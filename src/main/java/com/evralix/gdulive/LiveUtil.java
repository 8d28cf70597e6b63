/*
 * Builds image-loader options for round avatars: user_head shows for empty or failed URIs, images
 * are cached on disk but not in memory, loading waits 50 ms, and drawing keeps colour.
 */
package com.evralix.gdulive;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LiveUtil {

    public static DisplayImageOptions getImageOption() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_head)
                .showImageOnFail(R.drawable.user_head)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .displayer(new com.evralix.gdulive.RoundedBitmapDisplayer(false))
                .delayBeforeLoading(50)
                .build();
    }
}
