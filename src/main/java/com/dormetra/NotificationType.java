/*
 * Defines three notification kinds: None, HeatupNewCall and VaniNewCall.
 */
package com.dormetra;

public enum NotificationType {
    /**
     * Reordering changes each constant's ordinal; None is zero.
     */
    None, HeatupNewCall, VaniNewCall
}
