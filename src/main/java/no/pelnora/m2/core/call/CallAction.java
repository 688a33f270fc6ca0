/*
 * Three answers a pending incoming call can carry: none, accept or deny.
 */
package no.pelnora.m2.core.call;

public enum CallAction {
    NoAction,
    AcceptCall,
    DenyCall;
}
