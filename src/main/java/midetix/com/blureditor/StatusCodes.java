package midetix.com.blureditor;

/**
 * Values of BlurEditorApplication.cachedStatus decided by the billing checks.
 */
class StatusCodes {
    // isAdFree() and MainActivity compare the status with ShareRequestCode, so full must equal it.
    static final int FULL_VERSION = RequestCodes.ShareRequestCode;
    // Not 0, -1, -2 or -3 (the splash's own states), and not > 0 so it is never persisted.
    static final int FREE_VERSION = -4;
}
