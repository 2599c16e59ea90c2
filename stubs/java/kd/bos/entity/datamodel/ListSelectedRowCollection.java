// Stand-in for the platform's selected rows of a list, with their bill and entry pks.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
	public Object[] getPrimaryKeyValues() {
		return stream().map(ListSelectedRow::getPrimaryKeyValue).distinct().toArray();
	}

	public Object[] getEntryPrimaryKeyValues() {
		return stream().map(ListSelectedRow::getEntryPrimaryKeyValue).toArray();
	}
}
