/*
 * Stand-in for the umeng update SDK, which no registry serves: told the outcome of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {

    /**
     * @param updateStatus 0 a new version (updateInfo describes it), 1 none, 3 the check timed out
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
