/*
 * Translates camera settings between three forms for each gimbal type: a string-array resource of
 * display names, a position within that array, and a separate integer index. The *Sizes methods
 * choose which array resource a gimbal type uses. The *PositionByIndex methods map an index to an
 * array position, and the *IndexByPosition methods map a position back to an index, so a stored
 * index can be shown as a name and a chosen row can be turned back into an index. The ByIndex
 * getters chain these steps: index to position, then position to array entry. Each switch on
 * gimbalType throws NullPointerException if it is null.
 */
package com.evralix.util;

import android.content.Context;

import com.evralix.drone.GimbalType;
import com.evralix.pro2.R;

public class CameraUtil {

    /**
     * Plain array lookup with no range check: a position outside the preview array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getPreviewSizeNameByPosition(Context context, GimbalType gimbalType, int position) {
        return getPreviewSizes(context, gimbalType)[position];
    }

    public static String[] getPreviewSizes(Context context, GimbalType gimbalType) {
        // Only a default branch exists, so every gimbal type gets the same preview-size array.
        switch (gimbalType) {
            default:
                return context.getResources().getStringArray(R.array.PlanSet_Camera_Preview_VideoSize);
        }
    }

    public static String getPreviewSizeByIndex(Context context, GimbalType gimbalType, int index) {
        // Indexes 0, 1 and 3 keep their own value as the position. Every other index falls to
        // position 2, including 2 itself, negatives and values above 3; for example, index 7 gives
        // position 2.
        int position = 2;
        switch (index) {
            case 0:
                position = 0;
                break;
            case 1:
                position = 1;
                break;
            case 3:
                position = 3;
                break;
            default:
                break;
        }
        return getPreviewSizeNameByPosition(context, gimbalType, position);
    }

    public static String[] getVideoCompressFormats(Context c, GimbalType gimbalType) {
        // As with preview sizes, every gimbal type shares one video-format array.
        switch (gimbalType) {
            default:
                return c.getResources().getStringArray(R.array.PlanSet_Video_Formats);
        }
    }

    public static String[] getPhotoSizes(Context context, GimbalType gimbalType) {
        // The zoom photo-size array is the fallback for every gimbal type other than O2Plan and
        // ByrdT_4k, including ByrdT_10X_Zoom and ByrdT_30X_Zoom.
        int arrayId = R.array.PlanSet_Camera_Zoom_PhotoSize;
        switch (gimbalType) {
            case O2Plan:
                arrayId = R.array.PlanSet_Camera_PhotoSize;
                break;
            case ByrdT_4k:
                arrayId = R.array.PlanSet_Camera_4K_PhotoSize;
                break;
            default:
                break;
        }
        return context.getResources().getStringArray(arrayId);
    }

    public static String getPhotoSizeNameByPosition(Context context, GimbalType gimbalType, int position) {
        return getPhotoSizes(context, gimbalType)[position];
    }

    public static String getPhotoSizeByIndex(Context context, GimbalType gimbalType, int index) {
        // The index is converted to an array position first, so the returned name comes from the
        // same array that getPhotoSizes picks for this gimbal type.
        int position = getPhotoSizePositionByIndex(gimbalType, index);
        return getPhotoSizeNameByPosition(context, gimbalType, position);
    }

    /**
     * Inverse of getPhotoSizePositionByIndex for the listed cases; any position or gimbal type not
     * listed returns index 2. O2Plan reverses the order (position 0 gives 2, position 2 gives 0),
     * and ByrdT_4k maps only position 0, to index 4.
     */
    public static int getPhotoSizeIndexByPosition(GimbalType gimbalType, int position) {
        int index = 2;
        switch (gimbalType) {
            case O2Plan:
                switch (position) {
                    case 0:
                        index = 2;
                        break;
                    case 1:
                        index = 1;
                        break;
                    case 2:
                        index = 0;
                        break;
                }
                break;
            case ByrdT_10X_Zoom:
                switch (position) {
                    case 0:
                        index = 3;
                        break;
                    case 1:
                        index = 4;
                        break;
                    case 2:
                        index = 1;
                        break;
                }
                break;
            case ByrdT_4k:
                switch (position) {
                    case 0:
                        index = 4;
                        break;
                }
                break;
            case ByrdT_30X_Zoom:
                switch (position) {
                    case 0:
                        index = 4;
                        break;
                    case 1:
                        index = 1;
                        break;
                    case 2:
                        index = 2;
                        break;
                }
                break;
        }
        return index;
    }

    /**
     * Maps an index to a row in the photo-size array; unlisted indexes and gimbal types give
     * position 0. Round trip for ByrdT_10X_Zoom: position 2 gives index 1, and index 1 gives
     * position 2 again.
     */
    public static int getPhotoSizePositionByIndex(GimbalType gimbalType, int index) {
        int position = 0;
        switch (gimbalType) {
            case O2Plan:
                switch (index) {
                    case 0:
                        position = 2;
                        break;
                    case 1:
                        position = 1;
                        break;
                    case 2:
                        position = 0;
                        break;
                }
                break;
            case ByrdT_10X_Zoom:
                switch (index) {
                    case 1:
                        position = 2;
                        break;
                    case 3:
                        position = 0;
                        break;
                    case 4:
                        position = 1;
                        break;
                }
                break;
            case ByrdT_4k:
                // The 4K gimbal maps every index to position 0, which matches the single position
                // that getPhotoSizeIndexByPosition handles for it.
                position = 0;
                break;
            case ByrdT_30X_Zoom:
                switch (index) {
                    case 1:
                        position = 1;
                        break;
                    case 2:
                        position = 2;
                        break;
                    case 4:
                        position = 0;
                        break;
                }
                break;
        }
        return position;
    }

    public static String[] getVideoSizes(Context c, GimbalType gimbalType) {
        // The generic video-size array is used for O2Plan and for any gimbal type not named below.
        int arrayId = R.array.PlanSet_Camera_VideoSize;
        switch (gimbalType) {
            case ByrdT_10X_Zoom:
                arrayId = R.array.PlanSet_Camera_Zoom_VideoSize;
                break;
            case ByrdT_4k:
                arrayId = R.array.PlanSet_Camera_4K_VideoSize;
                break;
            case ByrdT_30X_Zoom:
                arrayId = R.array.Zoom30x_Camera_setting_record_resolution;
                break;
            default:
                break;
        }

        return c.getResources().getStringArray(arrayId);
    }

    public static String getVideoSizeByPosition(Context context, GimbalType gimbalType, int position) {
        return getVideoSizes(context, gimbalType)[position];
    }

    public static String getVideoSizeByIndex(Context context, GimbalType gimbalType, int index) {
        // Same two-step lookup as getPhotoSizeByIndex, using the video-size tables instead.
        int position = getVideoSizePositionByIndex(context, gimbalType, index);
        return getVideoSizeByPosition(context, gimbalType, position);
    }

    /**
     * Unlisted positions and gimbal types return index 6. For ByrdT_4k all ten positions are
     * mapped: for example, position 0 gives 9, position 1 gives 8, position 8 gives 0 and position
     * 9 gives 1.
     */
    public static int getVideoSizeIndexByPosition(Context context, GimbalType gimbalType, int position) {
        int index = 6;
        switch (gimbalType) {
            case O2Plan:
                switch (position) {
                    case 0:
                        index = 6;
                        break;
                    case 1:
                        index = 2;
                        break;
                    case 2:
                        index = 0;
                        break;
                }
                break;
            case ByrdT_10X_Zoom:
                switch (position) {
                    case 0:
                        index = 7;
                        break;
                    case 1:
                        index = 3;
                        break;
                    case 2:
                        index = 2;
                        break;
                    case 3:
                        // Position 3 of the 10X zoom array is the only entry mapped to index 13,
                        // above every other index used in these tables.
                        index = 13;
                        break;
                    case 4:
                        index = 1;
                        break;
                }
                break;
            case ByrdT_4k:
                switch (position) {
                    case 0:
                        index = 9;
                        break;
                    case 1:
                        index = 8;
                        break;
                    case 2:
                        index = 6;
                        break;
                    case 3:
                        index = 7;
                        break;
                    case 4:
                        index = 4;
                        break;
                    case 5:
                        index = 5;
                        break;
                    case 6:
                        index = 2;
                        break;
                    case 7:
                        index = 3;
                        break;
                    case 8:
                        index = 0;
                        break;
                    case 9:
                        index = 1;
                        break;
                }
                break;
            case ByrdT_30X_Zoom:
                switch (position) {
                    case 0:
                        index = 1;
                        break;
                    case 1:
                        index = 3;
                        break;
                    case 2:
                        index = 2;
                        break;
                    case 3:
                        index = 7;
                        break;
                    case 4:
                        index = 8;
                        break;
                }
                break;
        }
        return index;
    }

    /**
     * Unlisted indexes and gimbal types give position 0, so an unknown index resolves to the first
     * array entry rather than failing.
     */
    public static int getVideoSizePositionByIndex(Context context, GimbalType gimbalType, int index) {
        int position = 0;
        switch (gimbalType) {
            case O2Plan:
                switch (index) {
                    case 0:
                        position = 2;
                        break;
                    case 2:
                        position = 1;
                        break;
                    // Index 7 shares position 0 with index 6, so O2Plan accepts either value for
                    // the first entry, while getVideoSizeIndexByPosition returns 6 for it.
                    case 6:
                    case 7:
                        position = 0;
                        break;
                }
                break;
            case ByrdT_10X_Zoom:
                switch (index) {
                    case 1:
                        position = 4;
                        break;
                    case 2:
                        position = 2;
                        break;
                    case 3:
                        position = 1;
                        break;
                    // For ByrdT_10X_Zoom, position 0 maps forward to index 7. Index 7 has no case
                    // here and reaches position 0 through the default, the same result as index 6.
                    case 6:
                        position = 0;
                        break;
                    case 13:
                        position = 3;
                        break;
                }
                break;
            case ByrdT_4k:
                // The ByrdT_4k table is the exact inverse of its forward table: for example, index
                // 9 gives position 0 and position 0 gives index 9.
                switch (index) {
                    case 0:
                        position = 8;
                        break;
                    case 1:
                        position = 9;
                        break;
                    case 2:
                        position = 6;
                        break;
                    case 3:
                        position = 7;
                        break;
                    case 4:
                        position = 4;
                        break;
                    case 5:
                        position = 5;
                        break;
                    case 6:
                        position = 2;
                        break;
                    case 7:
                        position = 3;
                        break;
                    case 8:
                        position = 1;
                        break;
                    case 9:
                        position = 0;
                        break;
                }
                break;
            case ByrdT_30X_Zoom:
                switch (index) {
                    case 1:
                        position = 0;
                        break;
                    case 2:
                        position = 2;
                        break;
                    case 3:
                        position = 1;
                        break;
                    case 7:
                        position = 3;
                        break;
                    case 8:
                        position = 4;
                        break;
                }
                break;
        }
        return position;
    }
}
