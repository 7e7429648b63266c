/*
 * Holds an authentication response whose fields Gson fills from the serialized names, and turns it
 * into a User record and an EmployeeRule record for a given company and user name.
 */
package com.milafen.encompassvideo.Models;

import com.google.gson.annotations.SerializedName;
import com.milafen.encompassvideo.Data.Entity.EmployeeRule;
import com.milafen.encompassvideo.Data.Entity.User;

public class AuthenticationInfo {
    @SerializedName("IsAuthenticated")
    public boolean isAuthenticated;

    @SerializedName("RequiredToChangePassword")
    public boolean requiredToChangePassword;

    @SerializedName("EmployeeId")
    public String employeeId;

    @SerializedName("EmployeeCode")
    public String employeeCode;

    @SerializedName("EmployeeFullName")
    public String employeeFullName;

    @SerializedName("EmployeeRule")
    public EmployeeRule employeeRule;

    @SerializedName("FirstName")
    public String firstName;

    @SerializedName("LastName")
    public String lastName;

    /**
     * Builds a User from the caller's company id and credentials plus this response's employee
     * details; isAuthenticated and employeeRule are not carried over.
     */
    public User getUser(String companyId, String userName, String password) {
        User user = new User();
        user.companyId = companyId;
        user.username = userName;
        user.password = password;
        user.employeeId = this.employeeId;
        user.employeeCode = this.employeeCode;
        user.employeeFullName = this.employeeFullName;
        user.requiredToChangePassword = this.requiredToChangePassword;
        user.firstName = this.firstName;
        user.lastName = this.lastName;
        user.requiredToChangePassword = this.requiredToChangePassword;
        return user;
    }

    /**
     * Always returns a new rule keyed by company id and user name; when the response had no rule,
     * time zone and profile stay unset instead of the call failing.
     */
    public EmployeeRule getEmployeeRule(String companyId, String userName) {
        EmployeeRule aRule = new EmployeeRule();
        aRule.companyId = companyId;
        aRule.username = userName;
        if(employeeRule != null){
            aRule.homeTerminalTimeZone = employeeRule.homeTerminalTimeZone;
            aRule.driverManagementProfile = employeeRule.driverManagementProfile;
        }
        return aRule;
    }
}
