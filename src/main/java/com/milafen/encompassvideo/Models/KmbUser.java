/*
 * Collects company and employee identity into one object whose JSON form serves as the auth token;
 * three factories fill it from a Company, a Company plus User, or a KmbViewModel.
 */
package com.milafen.encompassvideo.Models;

import com.milafen.encompassvideo.Data.Entity.Company;
import com.milafen.encompassvideo.Data.Entity.User;
import com.milafen.encompassvideo.Utility.JsonUtilities;
import com.milafen.encompassvideo.ViewModel.KmbViewModel;

public class KmbUser {
    /**
     * No factory overwrites this default, so every token carries it.
     */
    public String KmbVersionNumber = "1.0.0.0";
    public String CompanyId;
    public String CompanyName;
    public String DmoUsername;
    public String DmoPassword;
    public String DmoEmployeeId;
    public String DmoEmployeeCode;
    public String LMFleetId;
    public String KMBUserName;
    public String FullName;

    /**
     * The token is JsonUtilities' JSON form of this whole object, so the fields each factory fills
     * shape it.
     */
    public String getAuthToken() {
        return JsonUtilities.toJson(this);
    }

    /**
     * Fills only the company-level fields; employee id, code, full name and user name stay null.
     */
    public static KmbUser fromCompany(Company company) {
        KmbUser kmbUser = new KmbUser();
        kmbUser.CompanyId = company.companyId;
        kmbUser.CompanyName = company.companyName;
        kmbUser.DmoUsername = company.dmoUserName;
        kmbUser.DmoPassword = company.dmoPassword;
        kmbUser.LMFleetId = company.lmFleetId;

        return kmbUser;
    }

    /**
     * Starts from fromCompany and adds the four employee fields from the user.
     */
    public static KmbUser fromUser(Company company, User user) {
        KmbUser kmbUser = KmbUser.fromCompany(company);
        kmbUser.DmoEmployeeCode = user.employeeCode;
        kmbUser.DmoEmployeeId = user.employeeId;
        kmbUser.FullName = user.employeeFullName;
        kmbUser.KMBUserName = user.username;

        return kmbUser;
    }

    /**
     * Copies all nine non-default fields from the view model's getters, needing no Company or
     * User.
     */
    public static KmbUser fromKmbViewModel(KmbViewModel model) {
        KmbUser kmbUser = new KmbUser();
        kmbUser.CompanyId = model.getDmoCompanyId();
        kmbUser.CompanyName = model.getDmoCompanyName();
        kmbUser.DmoEmployeeId = model.getDmoEmployeeId();
        kmbUser.DmoPassword = model.getDmoPassword();
        kmbUser.DmoUsername = model.getDmoUsername();
        kmbUser.DmoEmployeeCode = model.getEmployeeCode();
        kmbUser.FullName = model.getEmployeeFullName();
        kmbUser.LMFleetId = model.getLMFleetId();
        kmbUser.KMBUserName = model.getKmbUsername();

        return kmbUser;
    }
}
