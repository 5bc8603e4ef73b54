package com.velvitia.profilemanager;

/**
 * The stored user credentials and policy group; CredentialStore holds the values encrypted
 * (except the policy group) and a type of 0 means that none are stored.
 */
public class Credentials {

    public String name;
    public String password;
    public String certificate;
    public String certificatePassword;
    public String policyGroup;
    /**
     * 0 means no credentials are stored; both constructors leave it at 0.
     */
    public int type;

    public Credentials() {
    }

    /**
     * Does not set type, which stays 0 until it is assigned separately.
     */
    public Credentials(String name, String password, String certificate, String certificatePassword, String policyGroup) {
        this.name = name;
        this.password = password;
        this.certificate = certificate;
        this.certificatePassword = certificatePassword;
        this.policyGroup = policyGroup;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }
}
