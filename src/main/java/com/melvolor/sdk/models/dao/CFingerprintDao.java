/*
 * Contract for fingerprint records: single and batch insert, delete, reading all, and clearing.
 */
package com.melvolor.sdk.models.dao;

import com.melvolor.sdk.internal.models.CFingerprint;

import java.util.List;

public interface CFingerprintDao {

    void addAll(List<CFingerprint> cContainers);

    void add(CFingerprint cContainer);

    void delete(CFingerprint cContainer);

    List<CFingerprint> getAll();

    void clear();
}
