/*
 * Lists the three access levels the SDK can be built with.
 */
package com.melvolor.sdk;

public enum SDKAccess {
    CUSTOMER, RESTRICTED_ADMIN, ADMIN
}
