package com.evralix.mvp_view.helper;

/**
 * The type Zorro frame helper.
 */
@Deprecated
public class ZorroFrameHelper {
}
