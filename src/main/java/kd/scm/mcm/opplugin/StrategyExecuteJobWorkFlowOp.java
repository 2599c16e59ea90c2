/*
 * Turns the approval opinions of one workflow node into a result for the execution plan job, and
 * saves it. When the engine calls notify, the code reads the process variable "auditopinionNode",
 * loads every approval record group for the business key, and picks the first group that has an
 * item with that activity id. The opinions from that node's items are joined into one message. The
 * group's decision type sets the result: "0" for reject, and "1" for anything else, including when
 * no group matched. The business key, entity number, result and message go to
 * StrategyLayDownHelper.getExecuteJobInfo, and the object it returns is saved when it is non-null.
 */
package kd.scm.mcm.opplugin;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.scm.mcm.common.StrategyLayDownHelper;

/****
 * 执行计划岗位工作流分录回置插件
 */
public final class StrategyExecuteJobWorkFlowOp implements IWorkflowPlugin {

    @Override
    public void notify(AgentExecution execution) {
        // This variable holds the activity id of the node whose opinions are collected. When it is
        // unset, no item can match, so the message stays empty and the result is "1".
        Object auditopinionNode = getVariable(execution);
        // 获取到业务id
        String businessKey = execution.getBusinessKey();

        List<IApprovalRecordGroup> approvalRecords = WorkflowServiceHelper.getAllApprovalRecord(businessKey);
        // This is null when there are no records, no node variable, or no item with that activity
        // id.
        IApprovalRecordGroup curApprovalRecord = matchCurrentRecordGroup(approvalRecords, auditopinionNode);

        // 汇总当前节点的审批意见
        StringBuilder message = getMessage(curApprovalRecord, auditopinionNode);
        String resultAudit = null;
        // A null group falls through to "1", so a node that cannot be matched counts as agreement,
        // not as rejection.
        if (curApprovalRecord != null && "reject".equals(curApprovalRecord.getGroupDecisionType())) {
            resultAudit = "0";// 申请单被驳回，执行计划记为驳回
        }else {
            resultAudit = "1";// 申请单提交，执行计划记为同意
        }

        dealMesage(execution, message, resultAudit, businessKey);

    }

    /**
     * Walks the groups in list order and returns the first one with any child whose activity id
     * equals the node value. A null or empty node value never matches, so it gives null. Groups
     * with no children are skipped.
     */
    private IApprovalRecordGroup matchCurrentRecordGroup(List<IApprovalRecordGroup> allApprovalRecord, Object auditopinionNode) {
        if (!CollectionUtils.isEmpty(allApprovalRecord)) {
            String auditopinionNodeNumBer = "";
            if (Objects.nonNull(auditopinionNode)) {
                auditopinionNodeNumBer = auditopinionNode.toString();
            }

            for (IApprovalRecordGroup iApprovalRecordGroup : allApprovalRecord) {
                List<IApprovalRecordItem> children = iApprovalRecordGroup.getChildren();
                if (CollectionUtils.isEmpty(children)) {
                    continue;
                }
                for (IApprovalRecordItem child : children) {
                    String activityId = child.getActivityId();
                    // The emptiness check comes first, so an empty node string cannot match a
                    // child whose activity id is also empty.
                    if (!StringUtils.isEmpty(auditopinionNodeNumBer) && auditopinionNodeNumBer.equals(activityId)) {
                        return iApprovalRecordGroup;
                    }
                }
            }
        }
        return null;
    }

    private void dealMesage(AgentExecution execution, StringBuilder message, String resultAudit, String businessKey) {
        String entityNumber = execution.getEntityNumber();// 获取单据标识
        // Long.valueOf throws NumberFormatException if the business key is not a decimal number.
        DynamicObject updateDy = StrategyLayDownHelper.getExecuteJobInfo(Long.valueOf(businessKey), entityNumber, resultAudit, message);
        if (updateDy != null) {
            SaveServiceHelper.save(new DynamicObject[]{updateDy});
        }
    }


    /**
     * A group may hold items from several nodes, so only the children with the node's activity id
     * are kept. Each matching message is followed by ';'. For example, opinions "ok" and "fine"
     * give "ok;fine;", with a trailing separator.
     */
    protected StringBuilder getMessage(final IApprovalRecordGroup approvalRecord, Object auditopinionNode) {
        StringBuilder message = new StringBuilder(32);
        if (approvalRecord != null) {
            String auditopinionNodeNumBer = "";
            if (Objects.nonNull(auditopinionNode)) {
                auditopinionNodeNumBer = auditopinionNode.toString();
            }
            final List<IApprovalRecordItem> children = approvalRecord.getChildren();
            if (!CollectionUtils.isEmpty(children)) {
                for (final IApprovalRecordItem child : children) {
                    String activityId = child.getActivityId();
                    if (!StringUtils.isEmpty(auditopinionNodeNumBer) && auditopinionNodeNumBer.equals(activityId)) {
                        message.append(child.getMessage()).append(';');
                    }
                }
            }
        }
        return message;
    }

    /**
     * This method is protected, so a subclass can override it to read the node id from a different
     * variable.
     */
    protected Object getVariable(final AgentExecution execution) {
        return execution.getVariable("auditopinionNode");
    }

}
