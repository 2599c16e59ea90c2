// Stand-in for the platform's concrete operation option that OperateOption.create() hands out.
package kd.bos.dataentity;

public class OperateOptionPrivate extends OperateOption {
}
