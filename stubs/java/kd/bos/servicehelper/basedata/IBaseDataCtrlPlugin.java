// Stand-in for the platform's base-data control plug-in: an extra org filter.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public interface IBaseDataCtrlPlugin {
	QFilter getExtendOrgQFilter();
}
