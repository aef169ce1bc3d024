/*
 * Only MPP and SPP carry view information; only SPP can send task updates.
 */
package com.brabeza;

/**
 * The kind of file a project was loaded from.
 */
enum ProjectSourceType {
    NONE, MPP, MSPDI, SPP, SXLS;

    boolean containsViewInformation() {
        return this == MPP || this == SPP;
    }

    boolean canSendTaskUpdate() {
        return this == SPP;
    }
}
