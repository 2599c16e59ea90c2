// Stand-in for the platform's join of two data sets, run in H2 when finished.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import host.Sql;

public class JoinDataSet {

	private final DataSet left;
	private final DataSet right;
	private final List<String[]> on = new ArrayList<>();
	private String[] leftFields;
	private String[] rightFields;

	JoinDataSet(DataSet left, DataSet right) {
		this.left = left;
		this.right = right;
	}

	public JoinDataSet on(String leftField, String rightField) {
		on.add(new String[] { leftField, rightField });
		return this;
	}

	public JoinDataSet select(String[] leftFields, String[] rightFields) {
		this.leftFields = leftFields;
		this.rightFields = rightFields;
		return this;
	}

	public DataSet finish() {
		return Sql.leftJoin(left, right, on, leftFields, rightFields);
	}
}
