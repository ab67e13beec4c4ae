/*
 * Stand-in for the umeng update SDK, which no registry serves: the description of a new version. There is
 * never one here, so none is made.
 */
package com.umeng.update;

public class UpdateResponse {

    private UpdateResponse() {
    }
}
