/*
 * Room table of users keyed by companyId plus username, filled by Gson from the JSON keys given in
 * @SerializedName.
 */
package com.milafen.encompassvideo.Data.Entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

@Entity(primaryKeys = { "companyId", "username" })
public class User {

    @SerializedName("Username")
    @NonNull
    public String username;

    @SerializedName("CompanyId")
    @NonNull
    public String companyId;

    @SerializedName("FirstName")
    @NonNull
    public String firstName;

    @SerializedName("LastName")
    @NonNull
    public String lastName;

    @SerializedName("EmployeeFullName")
    @NonNull
    public String employeeFullName;

    @SerializedName("EmployeeCode")
    @NonNull
    public String employeeCode;

    @SerializedName("EmployeeId")
    @NonNull
    public String employeeId;

    @SerializedName("Password")
    @NonNull
    public String password;

    // A primitive, so Gson leaves it false when the key is absent, unlike the @NonNull Strings
    // above, which need values before the row is written.
    @SerializedName("RequiredToChangePassword")
    public boolean requiredToChangePassword;

}
