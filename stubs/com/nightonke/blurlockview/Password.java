// Stand-in for the BlurLockView PIN-pad library (com.nightonke.blurlockview), not served anywhere reachable: a plain working PIN pad.
package com.nightonke.blurlockview;

public enum Password {
    NUMBER
}
