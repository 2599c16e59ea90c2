// Stand-in host machinery: the operation engine.
package host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

/**
 * Runs an entity's operation as its metadata names it: op plug-ins, validators, the operation's own effect on the
 * bills, and the transaction events.
 */
public final class Ops {

	private Ops() {
	}

	public static OperationResult run(String operateKey, String entity, DynamicObject[] bills, OperateOption option) {
		OperationResult result = new OperationResult();
		JSONObject operations = Meta.json(entity) == null ? null : Meta.json(entity).getJSONObject("operations");
		JSONObject operation = operations == null ? null : operations.getJSONObject(operateKey);
		String type = operation == null ? "plain" : operation.getString("type");
		List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
		JSONArray classes = operation == null ? null : operation.getJSONArray("plugins");
		for (int i = 0; classes != null && i < classes.size(); i++) {
			AbstractOperationServicePlugIn plugin = Meta.create(classes.getString(i));
			plugin.initialize(Meta.type(entity), operateKey, option == null ? OperateOption.create() : option);
			plugins.add(plugin);
		}
		if ("save".equals(type)) {
			for (DynamicObject bill : bills) {
				Store.prepare(bill);
			}
		}
		PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
		AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
		for (AbstractOperationServicePlugIn plugin : plugins) {
			plugin.onPreparePropertys(prepare);
			plugin.onAddValidators(validators);
		}
		ExtendedDataEntity[] extended = new ExtendedDataEntity[bills.length];
		for (int i = 0; i < bills.length; i++) {
			extended[i] = new ExtendedDataEntity(bills[i]);
		}
		ValidateResultCollection validateResult = new ValidateResultCollection();
		for (AbstractValidator validator : validators.getValidators()) {
			validator.setEntityKey(entity);
			validator.setDataEntities(extended);
			validator.setValidateResult(validateResult);
			validator.validate();
		}
		result.setValidateResult(validateResult);
		Set<Object> failed = new HashSet<>();
		for (ValidateResult validate : validateResult.getValidateErrors()) {
			for (OperateErrorInfo error : validate.getAllErrorInfo()) {
				failed.add(String.valueOf(error.getPkValue()));
				result.addErrorInfo(error);
			}
		}
		List<DynamicObject> passed = new ArrayList<>();
		for (DynamicObject bill : bills) {
			if (!failed.contains(String.valueOf(bill.getPkValue()))) {
				passed.add(bill);
			}
		}
		result.setSuccess(failed.isEmpty());
		if (passed.isEmpty()) {
			result.setSuccess(false);
			return result;
		}
		DynamicObject[] dataEntities = passed.toArray(new DynamicObject[0]);
		// This stub goes straight from validation to beginOperationTransaction, whereas the
		// platform first raises beforeExecuteOperationTransaction to the op plug-ins.
		for (AbstractOperationServicePlugIn plugin : plugins) {
			plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operateKey, dataEntities));
		}
		for (DynamicObject bill : dataEntities) {
			effect(type, operation, bill);
			result.getSuccessPkIds().add(bill.getPkValue());
		}
		for (AbstractOperationServicePlugIn plugin : plugins) {
			plugin.endOperationTransaction(new EndOperationTransactionArgs(operateKey, dataEntities));
		}
		for (AbstractOperationServicePlugIn plugin : plugins) {
			plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operateKey, dataEntities));
		}
		return result;
	}

	/**
	 * The operation's own effect: save; submit, audit, unsubmit and status set a field and save, and a submit starts the
	 * process of a bill whose metadata names a workflow plug-in; delete.
	 */
	private static void effect(String type, JSONObject operation, DynamicObject bill) {
		switch (type) {
		case "save":
			Store.save(bill);
			break;
		case "submit":
			bill.set("billstatus", "B");
			Store.save(bill);
			if (Meta.json(bill.getDynamicObjectType().getName()).getString("workflowPlugin") != null) {
				Flow.start(bill.getDynamicObjectType().getName(), bill.getPkValue());
			}
			break;
		case "audit":
			bill.set("billstatus", "C");
			Store.save(bill);
			break;
		case "unsubmit":
			bill.set("billstatus", "A");
			Store.save(bill);
			break;
		case "status":
			bill.set(operation.getString("field"), operation.getString("value"));
			Store.save(bill);
			break;
		case "delete":
			Store.delete(bill.getDynamicObjectType().getName(), bill.getPkValue());
			break;
		default:
			break;
		}
	}
}
