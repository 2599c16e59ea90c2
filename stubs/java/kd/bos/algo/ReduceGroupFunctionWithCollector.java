// Stand-in for the platform's reduce function of a grouped data set.
package kd.bos.algo;

import java.util.Iterator;

public abstract class ReduceGroupFunctionWithCollector {

	public abstract void reduce(Iterator<Row> iterator, Collector collector);

	public abstract RowMeta getResultRowMeta();
}
