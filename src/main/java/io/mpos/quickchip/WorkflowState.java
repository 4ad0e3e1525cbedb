/*
 * Enumerates workflow stages, with failure variants for registration, accessory interaction and
 * execution.
 */
package io.mpos.quickchip;

public enum WorkflowState {
    UNKNOWN, 
    INVALIDATED, 
    PAYMENT_PARAMS_REQUIRED, 
    INITIALIZED, 
    REGISTERED, 
    REGISTRATION_FAILED, 
    ACCESSORY_INTERACTION,
    ACCESSORY_INTERACTION_FAILED,
    EXECUTED,
    EXECUTION_FAILED}
