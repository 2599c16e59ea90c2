/*
 * Implements the strategy statistics service by looking up each target entity name through
 * StrategyLayDownHelper.
 */
package kd.scm.mcm.business.impl;

import kd.scm.mcm.business.IStrategyStatService;
import kd.scm.mcm.common.StrategyLayDownHelper;

public class StrategyStatServiceImpl implements IStrategyStatService {

	@Override
	public String getTargetEntityName(String type, String subType) {
		return StrategyLayDownHelper.getStatIndexTargetEntityName(type, subType);
	}
}
