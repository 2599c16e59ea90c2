/*
 * Holds operation keys for save, push plan, submit, refresh, audit and unsubmit.
 */
package kd.scm.mcm.common;

public interface IOperationConstant {

    String SAVE = "save";

    String PUSH_PLAN = "pushplan";

    String SUBMIT = "submit";

    String REFRESH = "refresh";

    String AUDIT = "audit";

    String UNSUBMIT = "unsubmit";

}
