/*
 * Plain holder for a version's name, code, log, download URL and file name.
 */
package com.evralix.beans;

public class VersionDataBean {

    public String version;
    public String version_code;
    public String version_log;
    public String download_url;
    public String file_name;
}
