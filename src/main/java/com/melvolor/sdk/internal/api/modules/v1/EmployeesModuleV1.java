/*
 * Exposes the employee endpoints of IEmployeesModule through the SDK's ModuleEmployees API, giving
 * each operation a blocking form and a callback form. Each pair shares a private generate method
 * that builds the Retrofit Call from the inherited module, so the blocking form calls execute() on
 * the calling thread and the callback form calls enqueue(). Fetched records are turned into
 * CEmployee objects using the floors of the building passed in. The forms report errors
 * differently: blocking update and delete throw RuntimeException, while blocking get and create
 * return null or -1.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleEmployees;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IEmployeesModule;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CFloor;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Only the module field from AbstractModule is used as state, so the class holds no data between
 * calls.
 */
public class EmployeesModuleV1 extends AbstractModule<IEmployeesModule> implements ModuleEmployees {

    public EmployeesModuleV1(IEmployeesModule module) {
        super(module);
    }

    @Override
    public void update(CEmployee employee) {
        // A non-2xx status and an IOException both end as a RuntimeException, so returning
        // normally means the server accepted the update.
        try {
            Response<CResponse> response = generateUpdateEmployeeCall(employee).execute();
            if (!response.isSuccessful()) {
                throw new RuntimeException("Employee update failed with HTTP status " + response.code());
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void update(CEmployee employee, final Callback<Void> callback) {
        // Retrofit calls onResponse for every HTTP status, so an error code is reported as a
        // failure here.
        generateUpdateEmployeeCall(employee).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                if (!response.isSuccessful()) {
                    callback.failure(new IOException("HTTP " + response.code()));
                    return;
                }
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Wraps the employee in UpdateEmployeeData, the request body that module.update takes; the
     * blocking and callback updates both go through here.
     */
    private Call<CResponse> generateUpdateEmployeeCall(CEmployee employee) {
        IEmployeesModule.UpdateEmployeeData data = new IEmployeesModule.UpdateEmployeeData(employee);
        return module.update(data);
    }

    /**
     * Returns null instead of throwing when an IOException occurs, when the body is missing or
     * when its list is null. Retrofit gives a null body for non-2xx responses, so an HTTP error
     * also ends as null.
     */
    @Override
    public List<CEmployee> get(CBuilding building) {
        try {
            Response<CListResponse<IEmployeesModule.BusinessEmployee>> response = generateGetEmployeesCall(building).execute();
            CListResponse<IEmployeesModule.BusinessEmployee> body = response.body();

            if (body != null) {
                List<IEmployeesModule.BusinessEmployee> list = body.getList();
                if (list != null) {
                    return fillEmployeesList(building, list);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(final CBuilding building, final Callback<List<CEmployee>> callback) {
        generateGetEmployeesCall(building).enqueue(new retrofit2.Callback<CListResponse<IEmployeesModule.BusinessEmployee>>() {
            @Override
            public void onResponse(Call<CListResponse<IEmployeesModule.BusinessEmployee>> call, Response<CListResponse<IEmployeesModule.BusinessEmployee>> response) {
                CListResponse<IEmployeesModule.BusinessEmployee> body = response.body();

                List<CEmployee> employees = null;
                if (body != null) {
                    List<IEmployeesModule.BusinessEmployee> list = body.getList();
                    if (list != null) {
                        employees = fillEmployeesList(building, list);
                    }
                }

                callback.success(employees);
            }

            @Override
            public void onFailure(Call<CListResponse<IEmployeesModule.BusinessEmployee>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The building is identified to the endpoint only by its server id.
     */
    private Call<CListResponse<IEmployeesModule.BusinessEmployee>> generateGetEmployeesCall(CBuilding building) {
        return module.get(building.getServerId());
    }

    /**
     * Matches each record's image id against the building's floors and keeps only records whose
     * floor lookup is not null. For example, 5 records where one image id has no floor give a list
     * of 4 employees. Empty input gives an empty list, never null.
     */
    private List<CEmployee> fillEmployeesList(CBuilding building, List<IEmployeesModule.BusinessEmployee> employees) {
        List<CEmployee> list = new ArrayList<>();
        for (IEmployeesModule.BusinessEmployee employee : employees) {
            CFloor floor = building.getFloor(employee.getImage_id());
            if (floor == null) continue;

            // The constructor takes the matched floor's server id, which ties the employee to that
            // floor.
            CEmployee cEmployee = new CEmployee(floor.getServerId());

            cEmployee.setServerId(employee.getEmployee_id());
            cEmployee.setImageUrl(employee.getEmployee_picture_url());
            // The record's separate latitude and longitude values are combined into one LatLng map
            // position.
            cEmployee.setPosition(new LatLng(employee.getLat(), employee.getLng()));
            cEmployee.setMinZoom(employee.getMin_visible_zoom());
            cEmployee.setMaxZoom(employee.getMax_visible_zoom());
            cEmployee.setPrivacy(employee.getPrivacy());
            cEmployee.setFirstName(employee.getFirst_name());
            cEmployee.setLastName(employee.getLast_name());
            cEmployee.setBiography(employee.getBiography());
            cEmployee.setDepartmentManaged(employee.getDepartment_managed());
            cEmployee.setPhone1(employee.getPhone1());
            cEmployee.setPhone2(employee.getPhone2());
            cEmployee.setOfficeNumber(employee.getOffice_number());
            // The region is resolved through the same floor, by the record's region id.
            cEmployee.setRegion(floor.getRegion(employee.getRegion_id()));
            cEmployee.setEmail(employee.getEmail());

            list.add(cEmployee);
        }
        return list;
    }

    /**
     * Returns the id from the response body, or -1 when an IOException occurs or the body is null.
     * Retrofit gives a null body for non-2xx responses, so an HTTP error also yields -1.
     */
    @Override
    public long create(CEmployee employee) {
        try {
            Response<IEmployeesModule.CreateEmployeeResponse> response = generateCreateEmployeeCall(employee).execute();
            IEmployeesModule.CreateEmployeeResponse body = response.body();

            if (body != null) {
                return body.getEmployee();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public void create(CEmployee employee, final Callback<Long> callback) {
        generateCreateEmployeeCall(employee).enqueue(new retrofit2.Callback<IEmployeesModule.CreateEmployeeResponse>() {
            @Override
            public void onResponse(Call<IEmployeesModule.CreateEmployeeResponse> call, Response<IEmployeesModule.CreateEmployeeResponse> response) {
                IEmployeesModule.CreateEmployeeResponse body = response.body();

                // -1 means no id, as in the blocking create. The callback still gets success in
                // that case, so callers must check for -1 themselves.
                long id = -1;

                if (body != null) {
                    id = body.getEmployee();
                }

                callback.success(id);
            }

            @Override
            public void onFailure(Call<IEmployeesModule.CreateEmployeeResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<IEmployeesModule.CreateEmployeeResponse> generateCreateEmployeeCall(CEmployee employee) {
        IEmployeesModule.CreateEmployeeData data = new IEmployeesModule.CreateEmployeeData(employee);
        return module.create(data);
    }

    /**
     * The response is not inspected, so any HTTP status counts as done. Only an IOException is
     * rethrown, wrapped in a RuntimeException.
     */
    @Override
    public void delete(long employeeId) {
        try {
            generateDeleteEmployeeCall(employeeId).execute();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void delete(long employeeId, final Callback<Void> callback) {
        // Works like the callback update: a non-2xx status becomes an IOException naming the code,
        // and only a 2xx status calls success(null).
        generateDeleteEmployeeCall(employeeId).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                if (!response.isSuccessful()) {
                    callback.failure(new IOException("HTTP " + response.code()));
                    return;
                }
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Passes the raw id to module.delete; no request body object is built, unlike update and
     * create.
     */
    private Call<CResponse> generateDeleteEmployeeCall(long employeeId) {
        return module.delete(employeeId);
    }
}
