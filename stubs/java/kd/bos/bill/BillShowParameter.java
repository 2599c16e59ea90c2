// Stand-in for the platform's bill show parameter: opens one bill by pk or from a cached page.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
	private Object pkId;
	private String cachePageId;

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public String getCachePageId() {
		return cachePageId;
	}

	public void setCachePageId(String cachePageId) {
		this.cachePageId = cachePageId;
	}
}
