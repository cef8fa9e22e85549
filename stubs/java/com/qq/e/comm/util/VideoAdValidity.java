// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.util.VideoAdValidity), not the real SDK:
// what RewardVideoAD.checkValidity answers.
package com.qq.e.comm.util;

public enum VideoAdValidity {
    /** Loaded, not shown yet and not expired. */
    VALID,
    /** Already shown. */
    SHOWED,
    /** Past its expire timestamp. */
    OVERDUE
}
