package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CEmployee;

import java.util.List;

/**
 * Provides access to employee-related information
 */
public interface ModuleEmployees {

    /**
     * Get all employees for a building
     *
     * @param building  building who's employees to return
     * @return          all employees associated with the building
     */
    List<CEmployee> get(final CBuilding building);

    /**
     * Asynchronously get all employees for a building
     *
     * @param building              building who's employees to return
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of employees matching
     *                              the specified building upon success.
     */
    void get(final CBuilding building, final Callback<List<CEmployee>> completionCallback);

    /**
     * Create a new employee record
     *
     * @param employee  employee details to add
     * @return          employee ID
     */
    long create(final CEmployee employee);

    /**
     * Asynchronously add a new employee record
     *
     * @param employee              employee details to add
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the employee's ID number
     *                              upon success.
     */
    void create(final CEmployee employee, final Callback<Long> completionCallback);

    /**
     * Update an employee record
     *
     * @param employee  updated employee details
     */
    void update(final CEmployee employee);

    /**
     * Asynchronously update an employee record
     *
     * @param employee              updated employee details
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void update(final CEmployee employee, final Callback<Void> completionCallback);

    /**
     * Delete an employee record
     *
     * @param id    employee ID to delete
     */
    void delete(final long id);

    /**
     * Asynchronously delete an employee record
     *
     * @param id                    employee ID to delete
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void delete(final long id, final Callback<Void> completionCallback);

}
