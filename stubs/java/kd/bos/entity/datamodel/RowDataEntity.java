// Stand-in for the platform's row data entity: the index of an entry row.
package kd.bos.entity.datamodel;

public class RowDataEntity {
	private final int rowIndex;

	public RowDataEntity(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}
}
