/*
 * Receives Rong IM unread-count increases and ignores the count.
 */
package com.mivator.jiujiugk.rong;

import io.rong.imkit.RongIM;

public class MyReceiveUnreadCountChangedListener  implements RongIM.OnReceiveUnreadCountChangedListener{
    @Override
    public void onMessageIncreased(int count) {
    }
}
