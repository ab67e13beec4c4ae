/*
 * Subclasses WBShareCallBackActivity unchanged, giving that activity a class in this package.
 */
package com.mivator.jiujiugk;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
