// Stand-in for the platform's ORM: id generation and data-set queries over the host's store.
package kd.bos.orm;

import host.Sql;
import host.Store;
import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public class ORM {

	public static ORM create() {
		return new ORM();
	}

	public long genLongId(String entityName) {
		return Store.genId();
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
		return Sql.query(entityName, selectFields, filters, null, -1);
	}
}
