package com.dralato.release.inter;

/**
 * Told when a back-key exit is confirmed.
 */
public interface OnKeyPress {
    void exitGame();
}
