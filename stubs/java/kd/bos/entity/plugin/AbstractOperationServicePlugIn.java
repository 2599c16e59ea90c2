// Stand-in for the platform's operation plug-in base: the hooks an operation calls, as empty defaults.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
	protected MainEntityType billEntityType;
	protected OperateOption operateOption;
	private String operateKey;

	public void initialize(MainEntityType billEntityType, String operateKey, OperateOption operateOption) {
		this.billEntityType = billEntityType;
		this.operateKey = operateKey;
		this.operateOption = operateOption;
	}

	public OperateOption getOption() {
		return operateOption;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public void onPreparePropertys(PreparePropertysEventArgs e) {
	}

	public void onAddValidators(AddValidatorsEventArgs e) {
	}

	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
	}

	public void endOperationTransaction(EndOperationTransactionArgs e) {
	}

	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
	}
}
