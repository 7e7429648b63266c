/*
 * Release metadata: id, versions, notes, status, and install and download URLs.
 */
package com.milafen.encompassvideo.Models;

public class ReleaseDetails {
    public int id;
    public String version;
    public String short_version;
    public String release_notes;
    public String status;
    public String install_url;
    public String download_url;
}
