/*
 * Stages of a call; NewCallService and MainActivity treat Ongoing specially.
 */
package com.dormetra;

public enum CallStatus {
    PreCall, Incoming, Ongoing
}
