package com.dralato.release.platform;

/**
 * Switches for optional platform behaviour.
 */
public class FunctionSupport {
    /** When true, leaving the pay screen (9game event 8) counts as a payment success. */
    public static boolean supportPayCloseCallback = false;
}
