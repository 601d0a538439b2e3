/*
 * Holds an employee's profile and contact text on top of the image, size and region data of its
 * floor-item base, and reads and writes it through the employee DAO of MelvolorDatabase. save and
 * clearTable run their DAO call on a new thread and return at once, while both load methods run
 * their query on the caller's thread. copyFrom copies the base fields first, then the employee
 * fields only when the source is also a CEmployee.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

import java.util.List;

/**
 * A person placed on a floor, stored in floor_item_employees and drawn with their picture.
 */
public class CEmployee extends CFloorItemIcon<CEmployee> {

    private String firstName;
    private String lastName;
    private String biography;
    private String departmentManaged;
    private String phone1;
    private String phone2;
    private String officeNumber;
    private String email;

    @Deprecated
    public CEmployee() {
        // Gives the item floor id 0.
        super(0);
    }

    public CEmployee(long floorId) {
        super(floorId);
    }

    /**
     * Lets the generic base class return this object typed as CEmployee.
     */
    @Override
    protected CEmployee getThis() {
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getDepartmentManaged() {
        return departmentManaged;
    }

    public void setDepartmentManaged(String departmentManaged) {
        this.departmentManaged = departmentManaged;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getOfficeNumber() {
        return officeNumber;
    }

    public void setOfficeNumber(String officeNumber) {
        this.officeNumber = officeNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void copyFrom(CMelvolorEntity entity) {
        super.copyFrom(entity);
        // A source of any other type leaves this object's employee fields as they were.
        if (entity instanceof CEmployee) {
            CEmployee employee = (CEmployee) entity;
            this.firstName = employee.firstName;
            this.lastName = employee.lastName;
            this.biography = employee.biography;
            this.departmentManaged = employee.departmentManaged;
            this.phone1 = employee.phone1;
            this.phone2 = employee.phone2;
            this.officeNumber = employee.officeNumber;
            this.email = employee.email;
        }
    }

    /**
     * Written on a new thread; the call returns before the row is stored.
     */
    public void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The DAO is given this object itself, not a copy of its fields.
                MelvolorDatabase.getDatabase(CApplication.instance()).employeeDao().add(CEmployee.this);
            }
        }).start();
    }

    /**
     * Returns null when no employee has this server id.
     */
    public static CEmployee load(long serverId) {
        // Queries on the calling thread, so it blocks until the database answers.
        return MelvolorDatabase.getDatabase(CApplication.instance()).employeeDao().get(serverId);
    }

    public static List<CEmployee> load(CFloor floor) {
        // Matches employees by the floor's server id. A null floor throws a NullPointerException
        // here, before any query runs.
        return MelvolorDatabase.getDatabase(CApplication.instance()).employeeDao().getByFloor(floor.getServerId());
    }

    public static void clearTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Like save, this returns to the caller before the DAO call has run.
                MelvolorDatabase.getDatabase(CApplication.instance()).employeeDao().clear();
            }
        }).start();
    }
}
