// Stand-in for the platform's convert event after field mapping: the target bills built so far.
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

public class AfterFieldMappingEventArgs {
	private final ExtendedDataEntitySet targetExtDataEntitySet;

	public AfterFieldMappingEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
		this.targetExtDataEntitySet = targetExtDataEntitySet;
	}

	public ExtendedDataEntitySet getTargetExtDataEntitySet() {
		return targetExtDataEntitySet;
	}
}
