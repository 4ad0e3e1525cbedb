/*
 * Describes what each accessory family can do: which optional components (a printer or tipping) it
 * supports, and whether it can run payment transactions.
 */
package io.mpos.accessories;

import io.mpos.accessories.components.AccessoryComponentType;

public enum AccessoryFamily {
    UNKNOWN,
    MIURA_MPI,
    VERIFONE_E105,
    VERIFONE_VIPA,
    BBPOS_CHIPPER,
    BBPOS_WISEPAD,
    SEWOO,
    MOCK;

    /**
     * Only two components are recognised. PRINTER is true for SEWOO and MOCK, and TIPPING is true
     * for MIURA_MPI and MOCK. Any other type, null included, falls through to false.
     */
    public boolean supportsComponent(AccessoryComponentType type) {
        if (type == AccessoryComponentType.PRINTER) {
            switch (this) {
                case SEWOO:
                case MOCK:
                    return true;
                default:
                    return false;
            }
        } else if (type == AccessoryComponentType.TIPPING) {
            switch (this) {
                case MIURA_MPI:
                case MOCK:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * UNKNOWN and SEWOO are the only families left out of the switch, so they are the only ones
     * that return false.
     */
    public boolean supportsTransactions() {
        switch (this) {
            case MIURA_MPI:
            case VERIFONE_E105:
            case VERIFONE_VIPA:
            case BBPOS_CHIPPER:
            case BBPOS_WISEPAD:
            case MOCK:
                return true;
        }
        return false;
    }
}
