/*
 * Stops strategy change bills from being submitted when they share a source bill with another bill
 * in the same batch or with a stored bill of this entity, and flags bills whose organization entry
 * repeats an execution organization. The batch loop keeps the first bill for each nonzero source
 * bill in a map, flags later ones, and checks each bill's organization rows. The map's keys then
 * drive one query on stored bills of the same entity key, and each matching stored bill that is
 * not the mapped bill itself marks that bill.
 */
package kd.scm.mcm.opplugin.validate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class StrategyLayDownSubmitValidator extends AbstractValidator {
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		
		// Maps each nonzero source bill id to the first bill in this batch that carries it. Later
		// bills with the same source are flagged and not stored, so the database check below only
		// reports against that first bill.
		Map<Long, ExtendedDataEntity> dumSourceMap = new HashMap<>(dataEntities.length);
		for(ExtendedDataEntity dataEntity : dataEntities ){
			DynamicObject info = dataEntity.getDataEntity();
			long sourcebill = info.getLong("sourcebill");
            // A zero source bill is skipped, so bills without a source are never counted as
            // duplicates.
            if(sourcebill != 0){
            	ExtendedDataEntity entity = dumSourceMap.get(sourcebill);
    			if (entity != null) {
    				this.addErrorMessage(dataEntity, ResManager.loadKDString("存在相同版本的策略变更单。",
                            "StrategyLayDownSubmitValidator_1", "scm-mcm", new Object[0]));
    			}else{
    				dumSourceMap.put(sourcebill, dataEntity);
    			}
            }
            
			DynamicObjectCollection orgs = info.getDynamicObjectCollection("entryentityorg");
			// Holds the organization ids seen so far in this bill only. For example, rows with
			// exeorg ids 5, 7, 5 report the third row's organization name once.
			Set<Long> orgIds = new HashSet<>();
			for(DynamicObject org : orgs){
				if(orgIds.contains(org.getLong("exeorg_id"))){
					this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("存在相同执行组织“%1$s”，请处理。",
                            "StrategyLayDownSubmitValidator_0", "scm-mcm", new Object[0]), org.getString("exeorg.name")));
				}
				orgIds.add(org.getLong("exeorg_id"));
			}
			
		}
		Set<Long> dumSourceBillIds = dumSourceMap.keySet();
		
		try(
			DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), entityKey, "id,billno,sourcebill",
            new QFilter[]{new QFilter("sourcebill", "in",dumSourceBillIds)}, null)
		) {
			// Each stored bill with a matching source is compared with the batch bill mapped to
			// that source, and a stored row carrying the batch bill's own id passes.
			for(Row row : dataSet) {
				ExtendedDataEntity entity = dumSourceMap.get(row.getLong("sourcebill"));
				long strategyId = row.getLong("id");
				long billPkId = entity.getDataEntity().getLong("id");
				if (entity != null) {
					// For example, an unsaved bill (id 0) with any stored match is flagged, while
					// a saved bill with id 100 is flagged only when the stored row's id is not
					// 100.
					if(billPkId == 0 | (billPkId != 0 && billPkId != strategyId)) {
						this.addErrorMessage(entity, ResManager.loadKDString("存在相同版本的策略变更单。",
	                            "StrategyLayDownSubmitValidator_1", "scm-mcm", new Object[0]));
					}
				}
			}
		}
	
	}
}
