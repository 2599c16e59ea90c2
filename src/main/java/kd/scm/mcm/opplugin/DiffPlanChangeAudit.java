/*
 * Applies an audited change back to differentiation plans by overriding the delete and add-new
 * steps of StrategyPlanChangeAudit for the entry "entryentity". doDeleteData drops plan rows whose
 * primary keys are in the delete set. doAddnewData appends one plan row per change row, copying
 * each plan field whose change-side counterpart carries the same name with a trailing "1".
 * getSelector returns the plan and entry field names as one comma-separated string.
 */
package kd.scm.mcm.opplugin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class DiffPlanChangeAudit extends StrategyPlanChangeAudit
{
	@Override
	protected void doDeleteData(Set deleteids, DynamicObject[] plandatacol) 
	{
		DynamicObjectCollection entrys = null;
		Iterator<DynamicObject> entrysIt = null;
		Object planentryid = null;
		for (DynamicObject plandata : plandatacol)
		{
			entrys = plandata.getDynamicObjectCollection("entryentity");
			entrysIt = entrys.iterator();
			// Removal goes through the iterator so the collection can shrink while it is walked;
			// rows whose id is not in deleteids stay.
			while (entrysIt.hasNext()) 
			{
				DynamicObject planentry = entrysIt.next();
				planentryid = planentry.getPkValue();
				if (deleteids.contains(planentryid))
				{
					entrysIt.remove();
				}
			}
		}
		
	}
	
	@Override
	protected void doAddnewData(Set addnewids, DynamicObject[] plandatacol,Map<Object, Map<Object, DynamicObject>> addnewDataMap) 
	{
		// A null or empty id set or plan array, or an empty change map, leaves the plans
		// unchanged.
		if (addnewids == null || addnewids.size() == 0 || plandatacol == null || plandatacol.length == 0 || addnewDataMap.size() == 0 ) return;
		
		DynamicObject planentry = null;
		DynamicObject changeentry = null;
		
		DataEntityPropertyCollection changeProperties = null;
	    DataEntityPropertyCollection planProperties = null;
		
	    // A blank plan is built only to obtain the entry row type, whose properties drive the copy
	    // loop below; its new row is not attached to any loaded plan.
	    DynamicObject plandataobj = BusinessDataServiceHelper.newDynamicObject("mcm_differentiation_plan");
		planProperties = plandataobj.getDynamicObjectCollection("entryentity").addNew().getDynamicObjectType().getProperties();
		
		// Change-row property names come from the first row of the first plan that adds rows, so
		// every change row is treated as having that type.
		Map<Object,DynamicObject> map = addnewDataMap.values().stream().filter((rows) -> !rows.isEmpty()).findFirst().get();
		DynamicObject changedentry = map.values().iterator().next();
		changeProperties = changedentry.getDynamicObjectType().getProperties();
		
		// Names go into a set so each plan property can be matched by a direct lookup.
		Set<String> propertiesSet = new HashSet<String>(changeProperties.size());
		for (IDataEntityProperty property : changeProperties) 
		{
			propertiesSet.add(property.getName());
		}
		
		String propertyname = null;
		Object changefield = null;
		Map<Object, DynamicObject> addnewentryMap = null;
		for (DynamicObject plandata : plandatacol)
		{
			addnewentryMap = addnewDataMap.get(plandata.getPkValue());
			DynamicObjectCollection entrys = plandata.getDynamicObjectCollection("entryentity");
			for (Map.Entry<Object, DynamicObject> row : addnewentryMap.entrySet())
			{
				changeentry = row.getValue();
				planentry = entrys.addNew();
				for (IDataEntityProperty property : planProperties) 
				{
				  propertyname = property.getName();
				  // id and seq are skipped so the change row's key and sequence are not copied
				  // onto the new plan row.
				  if (!"id".equals(propertyname) && !"seq".equals(propertyname))
				  {
					  // For example, plan field "supplier" takes the value of change field
					  // "supplier1"; a plan field with no such counterpart keeps the new row's
					  // default.
					  if (propertiesSet.contains(propertyname+"1"))
					  {
						  changefield = changeentry.get(propertyname+"1");
						  planentry.set(propertyname, changefield);
					  }
				  }
				}
				// Each added row starts with pushstatus "0", the same value the job delete
				// operation writes when it resets a row.
				planentry.set("pushstatus", "0");
			}
		}
	}
	
	@Override
	protected String getSelector() 
	{
		return "id,entryentity,"
				+ "entryentity.person,"
				+ "entryentity.dpt,"
				+ "entryentity.starttime,"
				+ "entryentity.endtime,"
				+ "entryentity.note,"
				+ "entryentity.pushstatus,"
				+ "entryentity.type,"
				+ "entryentity.category,"
				+ "entryentity.material,"
				+ "entryentity.supplier,"
				+ "entryentity.person,"
				+ "entryentity.categorylevel,entryentity.policytype,entryentity.policy,"
				+ "entryentity.starttime,entryentity.endtime,entryentity.note";
	}

}
