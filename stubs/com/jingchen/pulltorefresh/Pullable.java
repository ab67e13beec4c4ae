// Stand-in for the jingchen pulltorefresh library (not the real one): what a pullable child says.
package com.jingchen.pulltorefresh;

/** A view inside a PullToRefreshLayout that tells whether it may be pulled now. */
public interface Pullable {
    /** @return whether the content is at its top, so that pulling down refreshes */
    boolean canPullDown();

    /** @return whether the content is at its end, so that pulling up loads more */
    boolean canPullUp();
}
