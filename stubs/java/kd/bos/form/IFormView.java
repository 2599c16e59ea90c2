// Stand-in for the platform's form view API: the view a plug-in talks to.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {
	IDataModel getModel();

	IPageCache getPageCache();

	FormShowParameter getFormShowParameter();

	String getEntityId();

	String getPageId();

	IFormView getParentView();

	<T> T getControl(String key);

	<T> T getService(Class<T> type);

	void showForm(FormShowParameter parameter);

	void showTipNotification(String msg);

	void showErrorNotification(String msg);

	void showSuccessNotification(String msg);

	void showMessage(String msg);

	void showMessage(String msg, String detail, MessageTypes type);

	void showLoading(ILocaleString tip);

	void hideLoading();

	void setVisible(Boolean visible, String... keys);

	void setEnable(Boolean enable, String... keys);

	void setEnable(Boolean enable, int rowIndex, String... keys);

	void setStatus(OperationStatus status);

	void updateView();

	void updateView(String key);

	void updateControlMetadata(String key, Map<String, Object> props);

	void addClientCallBack(String name);

	OperationResult invokeOperation(String operateKey);

	OperationResult invokeOperation(String operateKey, OperateOption option);

	void close();
}
