// Stand-in for the platform's batch import plug-in base: saves imported bills through the form's save operation.
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;

public class BatchImportPlugin {
	protected ApiResult save(List<ImportBillData> rowDatas, ImportLogger logger) {
		return host.Excel.save(rowDatas, logger);
	}
}
