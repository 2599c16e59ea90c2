/*
 * Holds MCM permission item ids, the app id, the default year and the app number.
 */
package kd.scm.mcm.common;

public interface IMCMConstant {

    String RESULT_SUBMIT_PERM = "3A=7E35GOZJZ";
    String RESULT_AUDIT_PERM = "3A=7KXL8AFHW";

    String MCM_APPID = "32WSHW0OE+O7";
    
    String MCM_DEFAULT_YEAR = "2023";

    String MCM_APP = "mcm";
}
