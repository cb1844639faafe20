package com.dralato.release.api;

/**
 * The release server's address, set by YYReleaseSDK.sdkInit from the meta-data YY_BASE_URL (which
 * ends with "/").
 */
public class Url {
    public static String BASE_URL;
}
