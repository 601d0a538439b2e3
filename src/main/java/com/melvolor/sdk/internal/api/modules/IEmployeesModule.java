/*
 * Declares the Retrofit endpoints for creating, updating, listing and deleting employees on the
 * employees path, together with the Gson models exchanged with them. get takes a level id as the
 * image_id query and returns a CListResponse of BusinessEmployee records. delete takes an employee
 * id, such as one read from those records, as the employee_id query. CreateEmployeeData and
 * UpdateEmployeeData are both built by copying a CEmployee; only the update payload carries the
 * server employee_id and a fixed api value. create answers with CreateEmployeeResponse, which
 * holds the new id that later update and delete calls need. Each method only builds a Call that
 * runs when it is executed or enqueued.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.models.CEmployee;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Employees Rest API Resource Definition.
 */
public interface IEmployeesModule {

    /**
     * Creates a new employee on the current level
     *
     * @param data Employee data that will be saved on the server
     * @return A response that contains an employee ID
     */
    @POST("employees")
    Call<CreateEmployeeResponse> create(@Body CreateEmployeeData data);

    /**
     * Updates an employee data
     *
     * @param data Employee data that will be saved on the server
     * @return A response that contains success or fail messages
     */
    @PUT("employees")
    Call<CResponse> update(@Body UpdateEmployeeData data);

    /**
     * Gets current employees
     *
     * @param imageId Current level ID
     * @return A response that contains a list of employees
     */
    @GET("employees")
    Call<CListResponse<BusinessEmployee>> get(@Query("image_id") long imageId);

    /**
     * Deletes an employee by its ID
     *
     * @param employeeId Employee ID
     * @return A response that contains success or fail messages
     */
    @DELETE("employees")
    Call<CResponse> delete(@Query("employee_id") long employeeId);

    /**
     * Read model for one entry of the get list; every field is mapped from JSON, and only
     * region_id lacks a setter.
     */
    class BusinessEmployee {
        @Expose
        @SerializedName("employee_picture_url")
        private String employee_picture_url;

        /**
         * Level id, the same value that is passed as the image_id query of get.
         */
        @Expose
        @SerializedName("image_id")
        private long image_id;

        @Expose
        @SerializedName("label_or_pin_string")
        private String label_or_pin_string;

        @Expose
        @SerializedName("first_name")
        private String first_name;

        @Expose
        @SerializedName("last_name")
        private String last_name;

        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        @Expose
        @SerializedName("biography")
        private String biography;

        @Expose
        @SerializedName("department_managed")
        private String department_managed;

        /**
         * Id of another employee, read as a long; a missing key leaves it 0.
         */
        @Expose
        @SerializedName("reports_to")
        private long reports_to;

        @Expose
        @SerializedName("phone1")
        private String phone1;


        @Expose
        @SerializedName("phone2")
        private String phone2;

        @Expose
        @SerializedName("office_number")
        private String office_number;

        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("business_name")
        private String business_name;

        /**
         * Server id of this record, the value delete expects as employee_id and that
         * UpdateEmployeeData sends back under the same key.
         */
        @Expose
        @SerializedName("employee_id")
        private long employee_id;

        /**
         * Floor value kept as the raw google_floor string.
         */
        @Expose
        @SerializedName("google_floor")
        private String googleFloor;

        /**
         * Readable only through getRegion_id, so it holds whatever the server sent, or 0 when the
         * key is missing.
         */
        @Expose
        @SerializedName("region_id")
        private long region_id;


        /**
         * Privacy setting kept as the raw string from the server; no values are checked here.
         */
        @Expose
        @SerializedName("privacy")
        private String privacy;

        /**
         * Primitive float, unlike Beacon's boxed zoom fields, so a missing key simply reads as 0
         * and no null check is needed.
         */
        @Expose
        @SerializedName("max_visible_zoom")
        private float max_visible_zoom;

        @Expose
        @SerializedName("min_visible_zoom")
        private float min_visible_zoom;

        public float getMax_visible_zoom() {
            return max_visible_zoom;
        }

        public void setMax_visible_zoom(float max_visible_zoom) {
            this.max_visible_zoom = max_visible_zoom;
        }

        public float getMin_visible_zoom() {
            return min_visible_zoom;
        }

        public void setMin_visible_zoom(float min_visible_zoom) {
            this.min_visible_zoom = min_visible_zoom;
        }

        public long getImage_id() {
            return image_id;
        }

        public void setImage_id(long image_id) {
            this.image_id = image_id;
        }

        public String getLabel_or_pin_string() {
            return label_or_pin_string;
        }

        public void setLabel_or_pin_string(String label_or_pin_string) {
            this.label_or_pin_string = label_or_pin_string;
        }

        public String getFirst_name() {
            return first_name;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getBiography() {
            return biography;
        }

        public void setBiography(String biography) {
            this.biography = biography;
        }

        public String getDepartment_managed() {
            return department_managed;
        }

        public void setDepartment_managed(String department_managed) {
            this.department_managed = department_managed;
        }

        public long getReports_to() {
            return reports_to;
        }

        public void setReports_to(long reports_to) {
            this.reports_to = reports_to;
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

        public String getOffice_number() {
            return office_number;
        }

        public void setOffice_number(String office_number) {
            this.office_number = office_number;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getBusiness_name() {
            return business_name;
        }

        public void setBusiness_name(String business_name) {
            this.business_name = business_name;
        }

        public String getEmployee_picture_url() {
            return employee_picture_url;
        }

        public void setEmployee_picture_url(String employee_picture_url) {
            this.employee_picture_url = employee_picture_url;
        }

        public long getEmployee_id() {
            return employee_id;
        }

        public void setEmployee_id(long employee_id) {
            this.employee_id = employee_id;
        }

        public String getPrivacy() {
            return privacy;
        }

        public void setPrivacy(String privacy) {
            this.privacy = privacy;
        }

        public String getGoogleFloor() {
            return googleFloor;
        }

        public void setGoogleFloor(String googleFloor) {
            this.googleFloor = googleFloor;
        }

        /**
         * Getter only; region_id has no setter.
         */
        public long getRegion_id() {
            return region_id;
        }

    }


    /**
     * Employee data sent to the endpoint server
     */

    class UpdateEmployeeData {

        /**
         * Fixed value written into every update body; it is set at declaration, and the
         * constructor never changes it.
         */
        @Expose
        @SerializedName("api")
        private String api = "edit_business_employee";

        /**
         * Copied from employee.getFloor().getServerId(), so the CEmployee must have a floor.
         */
        @Expose
        @SerializedName("image_id")
        private long image_id;

        /**
         * label_or_pin_string is never assigned in the constructor, so it stays null and is left
         * out of the JSON under Gson's default null handling.
         */
        @Expose
        @SerializedName("label_or_pin_string")
        private String label_or_pin_string;

        @Expose
        @SerializedName("first_name")
        private String first_name;

        @Expose
        @SerializedName("last_name")
        private String last_name;

        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        @Expose
        @SerializedName("biography")
        private String biography;

        @Expose
        @SerializedName("department_managed")
        private String department_managed;

        /**
         * reports_to is never assigned either; as a primitive long, it is serialized as 0 on every
         * update.
         */
        @Expose
        @SerializedName("reports_to")
        private long reports_to;

        @Expose
        @SerializedName("phone1")
        private String phone1;


        @Expose
        @SerializedName("phone2")
        private String phone2;

        @Expose
        @SerializedName("office_number")
        private String office_number;

        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("business_name")
        private String business_name;

        @Expose
        @SerializedName("employee_picture_url")
        private String employee_picture_url;

        /**
         * Identifies which server record the PUT changes; it is taken from employee.getServerId(),
         * so the employee must already exist on the server.
         */
        @Expose
        @SerializedName("employee_id")
        private long employee_id;

        @Expose
        @SerializedName("privacy")
        private String privacy;

        @Expose
        @SerializedName("min_visible_zoom")
        private float min_visible_zoom;

        @Expose
        @SerializedName("max_visible_zoom")
        private float max_visible_zoom;


        /**
         * Takes a snapshot of the CEmployee at construction time, so later edits to the employee
         * are not reflected. The floor, its building and the position must be non-null, or a
         * NullPointerException is thrown.
         */
        public UpdateEmployeeData(CEmployee employee) {
            this.image_id = employee.getFloor().getServerId();
            this.first_name = employee.getFirstName();
            this.last_name = employee.getLastName();
            this.lat = employee.getPosition().latitude;
            this.lng = employee.getPosition().longitude;
            this.biography = employee.getBiography();
            this.department_managed = employee.getDepartmentManaged();
            this.phone1 = employee.getPhone1();
            this.phone2 = employee.getPhone2();
            this.office_number = employee.getOfficeNumber();
            this.email = employee.getEmail();
            // business_name is the name of the building that holds the employee's floor, not a
            // field of the employee itself.
            this.business_name = employee.getFloor().getBuilding().getName();
            // The employee's image URL is sent under employee_picture_url, the same key that
            // BusinessEmployee reads.
            this.employee_picture_url = employee.getImageUrl();
            this.employee_id = employee.getServerId();
            this.privacy = employee.getPrivacy();

            this.min_visible_zoom = employee.getMinZoom();
            this.max_visible_zoom = employee.getMaxZoom();
        }
    }

    /**
     * Body of create; it mirrors UpdateEmployeeData but has no employee_id and no api field, and
     * the new id comes back in CreateEmployeeResponse.
     */
    class CreateEmployeeData {
        @Expose
        @SerializedName("image_id")
        private long image_id;

        @Expose
        @SerializedName("label_or_pin_string")
        private String label_or_pin_string;

        @Expose
        @SerializedName("first_name")
        private String first_name;

        @Expose
        @SerializedName("last_name")
        private String last_name;

        @Expose
        @SerializedName("lat")
        private double lat;

        @Expose
        @SerializedName("lng")
        private double lng;

        @Expose
        @SerializedName("biography")
        private String biography;

        @Expose
        @SerializedName("department_managed")
        private String department_managed;

        /**
         * reports_to is left unset, so every create body sends 0 for it; label_or_pin_string
         * likewise stays null.
         */
        @Expose
        @SerializedName("reports_to")
        private long reports_to;

        @Expose
        @SerializedName("phone1")
        private String phone1;


        @Expose
        @SerializedName("phone2")
        private String phone2;

        @Expose
        @SerializedName("office_number")
        private String office_number;

        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("business_name")
        private String business_name;

        @Expose
        @SerializedName("employee_picture_url")
        private String employee_picture_url;

        @Expose
        @SerializedName("privacy")
        private String privacy;

        @Expose
        @SerializedName("min_visible_zoom")
        private float min_visible_zoom;

        @Expose
        @SerializedName("max_visible_zoom")
        private float max_visible_zoom;


        /**
         * Follows the same copying rules and null preconditions as UpdateEmployeeData but never
         * calls getServerId, so it can run for an employee that has no server id yet.
         */
        public CreateEmployeeData(CEmployee employee) {
            this.image_id = employee.getFloor().getServerId();
            this.first_name = employee.getFirstName();
            this.last_name = employee.getLastName();
            this.lat = employee.getPosition().latitude;
            this.lng = employee.getPosition().longitude;
            this.biography = employee.getBiography();
            this.department_managed = employee.getDepartmentManaged();
            this.phone1 = employee.getPhone1();
            this.phone2 = employee.getPhone2();
            this.office_number = employee.getOfficeNumber();
            this.email = employee.getEmail();
            this.business_name = employee.getFloor().getBuilding().getName();
            this.employee_picture_url = employee.getImageUrl();
            this.privacy = employee.getPrivacy();

            this.min_visible_zoom = employee.getMinZoom();
            this.max_visible_zoom = employee.getMaxZoom();
        }
    }

    /**
     * Contains a message and an employee ID
     */
    class CreateEmployeeResponse extends CResponse {
        /**
         * The employee_id key is mapped onto a field named employee, so renaming the field does
         * not change the wire format.
         */
        @Expose
        @SerializedName("employee_id")
        private long employee;

        /**
         * Returns 0 when the response carries no employee_id key.
         */
        public long getEmployee() {
            return employee;
        }
    }

}
