// Stand-in for the platform's convert plug-in base: the hooks a convert rule calls, as empty defaults.
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

public abstract class AbstractConvertPlugIn {
	private MainEntityType tgtMainType;
	private OperateOption option;

	public void initialize(MainEntityType tgtMainType, OperateOption option) {
		this.tgtMainType = tgtMainType;
		this.option = option;
	}

	public MainEntityType getTgtMainType() {
		return tgtMainType;
	}

	public OperateOption getOption() {
		return option;
	}

	public void afterFieldMapping(AfterFieldMappingEventArgs e) {
	}

	public void afterConvert(AfterConvertEventArgs e) {
	}
}
