package com.zenbefen.android.main.util;

/**
 * The program's name for the factory HandlerWebAppUtil (com.zenbefen.android.factory.util): apps a
 * web page offers, whether one is installed, opening it, downloading and installing its apk.
 */
public class HandlerWebAppUtil extends com.zenbefen.android.factory.util.HandlerWebAppUtil {
}
