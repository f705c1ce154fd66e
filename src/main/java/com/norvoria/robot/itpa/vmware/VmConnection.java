package com.norvoria.robot.itpa.vmware;

/**
 * Connection data for a vCenter (or ESX) server: its SDK URL, user and password.
 */
public class VmConnection {

    private String url;
    private String user;
    private String pwd;

    /**
     * @param url the SDK URL, e.g. https://vcenter.example.com/sdk
     * @param user the user name
     * @param pwd the password
     */
    public VmConnection(final String url, final String user, final String pwd) {
        this.url = url;
        this.user = user;
        this.pwd = pwd;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }
}
