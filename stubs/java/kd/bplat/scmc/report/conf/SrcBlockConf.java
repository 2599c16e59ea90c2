// Stand-in for the report template's source block: a source entity, its data filter and column maps.
package kd.bplat.scmc.report.conf;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class SrcBlockConf {
	private final String srcEntity;
	private QFilter dataFs;
	private final Map<String, String> repoColFullSrcColMap = new HashMap<>();
	private final Map<String, String> repoColSrcColMap = new HashMap<>();

	public SrcBlockConf(String srcEntity) {
		this.srcEntity = srcEntity;
	}

	public String getSrcEntity() {
		return srcEntity;
	}

	public QFilter getDataFs() {
		return dataFs;
	}

	public void setDataFs(QFilter dataFs) {
		this.dataFs = dataFs;
	}

	public Map<String, String> getRepoColFullSrcColMap() {
		return repoColFullSrcColMap;
	}

	public Map<String, String> getRepoColSrcColMap() {
		return repoColSrcColMap;
	}
}
