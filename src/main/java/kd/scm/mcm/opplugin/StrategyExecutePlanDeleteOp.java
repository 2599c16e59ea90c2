/*
 * After a delete of execution plans, resets the push state on the rows of the source strategy
 * layout bills that those plans came from. Deleted plans are grouped by "sourcebill" into sets of
 * "sourceentryid". The layout entity type comes from the plan entity name through
 * StrategyLayDownHelper.getLayoutByPlan. All the source bills are loaded in one batch, every
 * "entryentityorg" row whose id is in its bill's set gets "pushstatus" "0", and all loaded bills
 * are saved together.
 */
package kd.scm.mcm.opplugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mcm.common.StrategyLayDownHelper;

/****
 * 执行计划删除插件 回置策略下达
 */
public final class StrategyExecutePlanDeleteOp extends AbstractOperationServicePlugIn {



    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These fields are listed so they are loaded for endOperationTransaction, which groups the
        // plans by them.
        e.getFieldKeys().add("sourceentryid");// 来源分录id,用于回置下达推送状态
        e.getFieldKeys().add("sourcebill");// 来源单据id
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        Map<Long, Set<Long>> groupSets = new HashMap<>();
        String entity = "";
        for(DynamicObject dataEntity : dataEntities){
            // This is overwritten on each pass, so the last plan's type name picks the layout
            // entity for the whole batch.
            entity = dataEntity.getDynamicObjectType().getName();
            // Example: plans with (sourcebill 10, entry 1), (10, 2) and (11, 5) give {10: {1, 2},
            // 11: {5}}. A duplicate entry id within one bill is kept once.
            Set<Long> entryIds = groupSets.get(dataEntity.getLong("sourcebill"));
            if(entryIds == null){
                entryIds = new HashSet<>();
                groupSets.put(dataEntity.getLong("sourcebill"),entryIds);
            }
            entryIds.add(dataEntity.getLong("sourceentryid"));
        }
        // When no plans came in, this skips both the load and the save.
        if(groupSets.size() > 0){
            Set<Long> billIds = groupSets.keySet();
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(StrategyLayDownHelper.getLayoutByPlan(entity));
            DynamicObject[] layoutInfos = BusinessDataServiceHelper.load(billIds.toArray(), dataEntityType);
            for(DynamicObject layoutInfo : layoutInfos){
                // The key is the loaded bill's id, which is one of the requested source bill ids.
                Set<Long> entryIds = groupSets.get(layoutInfo.getLong("id"));

                DynamicObjectCollection collections = layoutInfo.getDynamicObjectCollection("entryentityorg");
                for(DynamicObject row : collections){
                    long entryid = row.getLong("id");
                    if(entryIds.contains(entryid)){
                        // "0" marks the row as not yet pushed. StrategyLayDownPushOp requires such
                        // a row, so the layout can be pushed again.
                        row.set("pushstatus","0");
                    }
                }
            }
            // One save covers every loaded bill, including bills where no row changed.
            SaveServiceHelper.save(layoutInfos);
        }
    }
}
