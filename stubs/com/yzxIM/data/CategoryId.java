/*
 * Stand-in for the UCS/YZX IM SDK's CategoryId, which no registry serves: the kind of a
 * conversation. The stand-in has personal (one-to-one) conversations only.
 */
package com.yzxIM.data;

public enum CategoryId {
    PERSONAL
}
