/*
 * Outcome of a login: the resulting user plus four state flags.
 */
package com.milafen.encompassvideo.Models;

public class LoginResult {
    public KmbUser user;
    public boolean hasActiveApplicationData;
    public boolean hasUnitBeenMatched;
    public boolean isNewUserContext;
    public boolean eventNotificationPosted;
}
