// Stand-in for the report template's transform of the queried data.
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algo.DataSet;

public interface IDataTransform {
	DataSet doTransform(DataSet srcData);
}
