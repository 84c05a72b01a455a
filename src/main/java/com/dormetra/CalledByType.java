/*
 * Who placed a call, as CallModel reads it from calledBy.
 */
package com.dormetra;

public enum CalledByType {
    Participant, Home
}
