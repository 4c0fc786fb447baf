/*
 * Scroll direction during a touch; STOP until the offset changes.
 */
package org.selleren.selleren.CustomViews.ObservableScrollView;

public enum ScrollState {
    STOP, UP, DOWN
}
