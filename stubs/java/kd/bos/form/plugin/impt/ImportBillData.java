// Stand-in for the platform's import bill data: one bill's imported JSON and where its rows start.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
	private final int startIndex;
	private final JSONObject data;

	public ImportBillData(int startIndex, JSONObject data) {
		this.startIndex = startIndex;
		this.data = data;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public JSONObject getData() {
		return data;
	}
}
